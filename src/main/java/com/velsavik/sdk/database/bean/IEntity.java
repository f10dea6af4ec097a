/*
 * Contract for converting an entity to ContentValues and back from a Cursor row.
 */
package com.velsavik.sdk.database.bean;

import android.content.ContentValues;
import android.database.Cursor;

interface IEntity<T> {

    ContentValues toValues();

    T fromCursor(Cursor cursor);
}
