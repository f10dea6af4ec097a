/*
 * Generic delete, insert, batch insert and query contract for a table.
 */
package com.velsavik.sdk.database.dao;

import java.util.List;

/**
 * Des: 增删改查 接口
 */
interface IDAO<T> {

    int delete(String id);

    long insert(T data);

    long insertAll(List<T> list);

    List<T> query();

}
