/*
 * Combines two independent groups behind one base class: a statement cache for a WorkDatabase that
 * reuses one lazily created statement while it is free, and set and array helpers built on size
 * and item accessors that a subclass supplies.
 */
package app.update;

import androidx.work.impl.WorkDatabase;

import base.LazyValue;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;

import sequence.IndexedLambda;

import sqlite.SqlStatement;

// Library parts (Room SharedSQLiteStatement, androidx.collection MapCollections) that R8 merged
// into the app's ScreenshotTaker; the app's screenshot upload is in
// src/main/java/app/update/ScreenshotTaker.java.
/**
 * Shared base for several unrelated groups of methods; each subclass implements
 * only the group it uses, the rest fail as unimplemented.
 */
public abstract class ScreenshotTaker {
    /**
     * Equal when both are the same object, or when the other is a Set of the same size all of
     * whose elements this set contains; for example, {a, b} and {b, a} are equal. A
     * NullPointerException or ClassCastException from containsAll counts as unequal.
     */
    public static boolean equalSets(Set set, Object namesObj) {
        if (set == namesObj) {
            return true;
        }
        if (!(namesObj instanceof Set)) {
            return false;
        }
        Set other = (Set) namesObj;
        try {
            return set.size() == other.size() && set.containsAll(other);
        } catch (NullPointerException | ClassCastException e) {
            return false;
        }
    }

    public Object host;

    /**
     * session stays true while the shared statement from provider is handed out.
     */
    public Object session;

    public Object provider;

    /**
     * The compareAndSet lets exactly one holder own the shared statement at a time; every other
     * caller gets a separate statement from prepareStatement.
     */
    public SqlStatement acquireStatement() {
        ((WorkDatabase) host).a();
        if (((AtomicBoolean) session).compareAndSet(false, true)) {
            return (SqlStatement) ((LazyValue) provider).getValue();
        }
        return prepareStatement();
    }

    public SqlStatement prepareStatement() {
        String sql = getSql();
        WorkDatabase database = (WorkDatabase) host;
        database.getClass();
        database.a();
        database.b();
        return database.h().p().d(sql);
    }

    /**
     * Only returning the shared statement frees it; releasing a freshly prepared one leaves
     * session unchanged.
     */
    public void releaseStatement(SqlStatement statement) {
        Intrinsics.checkNotNullParameter(statement, "statement");
        if (statement == (SqlStatement) ((LazyValue) provider).getValue()) {
            ((AtomicBoolean) session).set(false);
        }
    }

    /**
     * Follows the toArray contract: with size 3, a 2-slot array is replaced by a new 3-slot array
     * of the same component type, and a 5-slot array is reused with null written at index 3.
     */
    public Object[] fillArray(Object[] array, int n) {
        int length = getSize();
        if (array.length < length) {
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), length);
        }
        for (int index = 0; index < length; index++) {
            array[index] = getItem(index, n);
        }
        if (array.length > length) {
            array[length] = null;
        }
        return array;
    }

    public ScreenshotTaker(WorkDatabase database) {
        Intrinsics.checkNotNullParameter(database, "database");
        this.host = database;
        this.session = new AtomicBoolean(false);
        IndexedLambda block = new IndexedLambda(5, this);
        this.provider = new LazyValue(block);
    }

    /**
     * These accessors throw AbstractMethodError unless a subclass overrides them; fillArray needs
     * getSize and getItem, and prepareStatement needs getSql.
     */
    public void clearEntries() {
        throw new AbstractMethodError();
    }

    public Object getItem(int index, int column) {
        throw new AbstractMethodError();
    }

    public Map getSelection() {
        throw new AbstractMethodError();
    }

    public int getSize() {
        throw new AbstractMethodError();
    }

    public int indexOfKey(Object key) {
        throw new AbstractMethodError();
    }

    public int indexOfValue(Object value) {
        throw new AbstractMethodError();
    }

    public void putEntry(Object key, Object value) {
        throw new AbstractMethodError();
    }

    public void removeAt(int index) {
        throw new AbstractMethodError();
    }

    public Object replaceAt(int index, Object replaceItem) {
        throw new AbstractMethodError();
    }

    public String getSql() {
        throw new AbstractMethodError();
    }

    public ScreenshotTaker() {}
}
