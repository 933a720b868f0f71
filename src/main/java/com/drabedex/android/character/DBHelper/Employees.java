package com.drabedex.android.character.DBHelper;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URI and column names for the download_info table created in DBHelper; the column strings
 * must match that create statement exactly.
 */
public final class Employees {
	
	public static final String AUTHORITY = "com.drabedex.provider.Employees";
	
	/**
	 * Holder of constants only, never instantiated.
	 */
	private Employees(){
		
	}
	
	/**
	 * BaseColumns supplies _ID, matching the _id primary key of download_info.
	 */
	public static final class Employee implements BaseColumns{
		
		private Employee(){
			
		}
		/**
		 * The content:// style URI for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/download_info");
		
		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of download records
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.amaker.download_infos";
		
		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single download record
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.amaker.download_infos";
		
		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "thread_id DESC";
		
		public static final String thread_id = "thread_id";
		
		public static final String start_pos ="start_pos";
		
		public static final String end_pos = "end_pos";
		
		public static final String compelete_size = "compelete_size";
		
		public static final String url = "url";


	}

}
