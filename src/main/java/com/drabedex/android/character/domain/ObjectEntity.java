package com.drabedex.android.character.domain;

import java.io.Serializable;

/**
 * 数据传输对象
 */
public class ObjectEntity implements Serializable {
}
