/*
 * Holds one file attached to an activity: its upload kind, path and original name as strings.
 * HappyInfo keeps a list of these, so serializing a HappyInfo with that list needs these elements
 * to be Serializable, which they are.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

public class HappyResourceInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**上传类型**/
    private String file_app_kinds;
    /**文件路径**/
    private String absolute_url;
    /**文件名**/
    private String original_filename;

	public String getFile_app_kinds() {
		return file_app_kinds;
	}

	
	public void setFile_app_kinds(String file_app_kinds) {
		this.file_app_kinds = file_app_kinds;
	}

	
	public String getAbsolute_url() {
		return absolute_url;
	}

	
	public void setAbsolute_url(String absolute_url) {
		this.absolute_url = absolute_url;
	}

	
	public String getOriginal_filename() {
		return original_filename;
	}

	
	public void setOriginal_filename(String original_filename) {
		this.original_filename = original_filename;
	}

}
