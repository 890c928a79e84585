/*
 * Callback told of a database change through one of the codes here: 1 create, 2 update, 3 insert.
 */
package com.brinevio.lvpai.db;

/**
 * 数据是否更新的接口
 *
 */
public interface DBContentChangeListener {
	
	// 创建数据库的request_code
	public static final int OPERATION_TYPE_CREATE = 0x01;
	
	// 更新数据库的request_code
	public static final int OPERATION_TYPE_UPDATE = 0x02;

	// 插入数据库的request_code
	public static final int OPERATION_TYPE_INSERT = 0x03;
	
	void onDbContentChange(int request_code);

}
