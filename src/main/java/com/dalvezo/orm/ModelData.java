package com.dalvezo.orm;

import java.util.HashMap;
import java.util.Map;

/**
 * This is an internal ORM class, which has the role to keep columns and values instead plain ContentValues =)
 *
 */
public class ModelData {

    /** String values */
    private Map<String, String> mStringValues;

    /** Integer values */
    private Map<String, Integer> mIntValues;

    /** Long values */
    private Map<String, Long> mLongValues;

    /** Double values */
    private Map<String, Double> mDoubleValues;

    /** Float values */
    private Map<String, Float> mFloatValues;

    /** Byte array values */
    private Map<String, byte[]> mBlobValues;

    /**
     * Add string value by given key and value
     * @param key string as column name
     * @param value string as string value
     */
    public void put(String key, String value){
        // Each map is created on the first put of its type, so every getter has to treat a null
        // map the same as a missing key.
        if(mStringValues == null) mStringValues = new HashMap<String, String>();
        mStringValues.put(key, value);
    }

    /**
     * Add integer value by given key and value
     * @param key string as column name
     * @param value integer as integer value
     */
    public void put(String key, int value){
        // The int and Integer overloads share one map, so the later put for a key replaces the
        // earlier one. Maps are kept per type, so the same column name can also sit in the string
        // or long map.
        if(mIntValues == null) mIntValues = new HashMap<String, Integer>();
        mIntValues.put(key, value);
    }

    /**
     * Add integer number value by given key and value
     * @param key string as column name
     * @param value Integer as integer value
     */
    public void put(String key, Integer value){
        // A null Integer is stored as a value. getNullInt then returns null, but getInt unboxes it
        // and throws NullPointerException.
        if(mIntValues == null) mIntValues = new HashMap<String, Integer>();
        mIntValues.put(key, value);
    }

    /**
     * Add long value by given key and value
     * @param key string as column name
     * @param value long as long value
     */
    public void put(String key, long value){
        if(mLongValues == null) mLongValues = new HashMap<String, Long>();
        mLongValues.put(key,value);
    }

    /**
     * Add long number value by given key and value
     * @param key string as column name
     * @param value Long as long value
     */
    public void put(String key, Long value){
        if(mLongValues == null) mLongValues = new HashMap<String, Long>();
        mLongValues.put(key,value);
    }

    /**
     * Add double value by given key and value
     * @param key string as column name
     * @param value double as double value
     */
    public void put(String key, double value){
        if(mDoubleValues == null) mDoubleValues = new HashMap<String, Double>();
        mDoubleValues.put(key,value);
    }

    /**
     * Add double number value by given key and value
     * @param key string as column name
     * @param value Double as double value
     */
    public void put(String key, Double value){
        if(mDoubleValues == null) mDoubleValues = new HashMap<String, Double>();
        mDoubleValues.put(key,value);
    }

    /**
     * Add float value by given key and value
     * @param key string as column name
     * @param value float as float value
     */
    public void put(String key, float value){
        if(mFloatValues == null) mFloatValues = new HashMap<String, Float>();
        mFloatValues.put(key,value);
    }

    /**
     * Add float number value by given key and value
     * @param key string as column name
     * @param value Float as float value
     */
    public void put(String key, Float value){
        if(mFloatValues == null) mFloatValues = new HashMap<String, Float>();
        mFloatValues.put(key,value);
    }

    /**
     * Add byte array value by given key and value
     * @param key string as column name
     * @param value byte[] as byte array value
     */
    public void put(String key, byte[] value){
        if(mBlobValues == null) mBlobValues = new HashMap<String, byte[]>();
        mBlobValues.put(key,value);
    }

    /**
     * Return string type value by its own column name
     * @param key column name
     * @return plain string value or empty string
     */
    public String getString(String key){
        // A key put with a null string counts as present, so this returns null rather than the
        // empty string.
        return (mStringValues != null && mStringValues.containsKey(key)) ? mStringValues.get(key) : "";
    }

    /**
     * Return string type value by its own column name
     * @param key column name
     * @return plain string value or null
     */
    public String getNullString(String key){
        return (mStringValues != null && mStringValues.containsKey(key)) ? mStringValues.get(key) : null;
    }

    /**
     * Return int type value by its own column name
     * @param key column name
     * @return plain int value or 0
     */
    public int getInt(String key){
        // The default 0 cannot be told apart from a stored 0. Use getNullInt when absence matters.
        return (mIntValues != null && mIntValues.containsKey(key)) ? (int) mIntValues.get(key) : 0;
    }

    /**
     * Return int nullable type value by its own column name
     * @param key column name
     * @return plain int value or null
     */
    public Integer getNullInt(String key){
        return (mIntValues != null && mIntValues.containsKey(key)) ? mIntValues.get(key) : null;
    }

    /**
     * Return long type value by its own column name
     * @param key column name
     * @return plain long value or 0
     */
    public long getLong(String key){
        long longElement = 0;
        if(mLongValues != null && mLongValues.containsKey(key)){
            // Unboxing a stored null Long here throws NullPointerException. Absent keys leave the
            // 0 set above.
            longElement = mLongValues.get(key);
        }
        return longElement;
    }

    /**
     * Return long nullable type value by its own column name
     * @param key column name
     * @return plain long value or null
     */
    public Long getNullLong(String key){
        return (mLongValues != null && mLongValues.containsKey(key)) ? mLongValues.get(key) : null;
    }

    /**
     * Return double type value by its own column name
     * @param key column name
     * @return plain double value or 0
     */
    public double getDouble(String key){
        // The cast unboxes, so a stored null Double throws NullPointerException. Absent keys give
        // 0.0.
        return (mDoubleValues != null && mDoubleValues.containsKey(key)) ? (double) mDoubleValues.get(key) : 0;
    }

    /**
     * Return double nullable type value by its own column name
     * @param key column name
     * @return plain double value or null
     */
    public Double getNullDouble(String key){
        return (mDoubleValues != null && mDoubleValues.containsKey(key)) ? mDoubleValues.get(key) : null;
    }

    /**
     * Return float type value by its own column name
     * @param key column name
     * @return plain float value or 0
     */
    public float getFloat(String key){
        // Same rule as getDouble: a stored null throws on unboxing, and absent keys give 0.0f.
        return (mFloatValues != null && mFloatValues.containsKey(key)) ? (float) mFloatValues.get(key) : 0;
    }

    /**
     * Return float nullable type value by its own column name
     * @param key column name
     * @return plain float value or null
     */
    public Float getNullFloat(String key){
        return (mFloatValues != null && mFloatValues.containsKey(key)) ? mFloatValues.get(key) : null;
    }

    /**
     * Return blob type value by its own column name
     * @param key column name
     * @return plain blob or empty byte array
     */
    public byte[] getBlob(String key){
        // A new empty array is made on every call for an absent key. A stored array comes back as
        // the same reference, so changes to it show up in this object.
        return (mBlobValues != null && mBlobValues.containsKey(key)) ? mBlobValues.get(key) : new byte[0];
    }
}
