/*
 * Declares an activity that extends AbsCommonActivity and adds no members of its own.
 */
package com.drabedex.android.character;

public class SetActivity extends AbsCommonActivity {

	
}
