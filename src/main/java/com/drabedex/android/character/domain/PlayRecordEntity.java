package com.drabedex.android.character.domain;

/**
 * 播放记录
 */
public class PlayRecordEntity extends ObjectEntity {
}
