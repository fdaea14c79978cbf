/*
 * Resolves integer resource values by name through reflection on four nested classes (id, layout,
 * raw, drawable) of a class given at construction. Each lookup finds the declared static field of
 * that name, caches the Field per kind in a hashtable and reads its int value, returning 0 when
 * the class or field cannot be found or read. confirmResourcesExist runs each name through all
 * four lookups and throws if every one gives 0, so callers can check required names up front.
 */
package com.aldavio.sdk.ui.internal;

import com.aldavio.sdk.core.internal.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;

public class SignalResources
{
    private static final String TAG = "SignalResources";

    /**
     * Only resolved fields are stored, so a name that is not found is looked up again by
     * reflection on every call.
     */
    private Hashtable<String, Field>    mFieldIdMap             = new Hashtable<String, Field>();
    private Hashtable<String, Field>    mFieldLayoutMap         = new Hashtable<String, Field>();
    private Hashtable<String, Field>    mFieldDrawableMap       = new Hashtable<String, Field>();
    private Hashtable<String, Field>    mFieldRawMap            = new Hashtable<String, Field>();


    /**
     * Store class references to the resources
     */
    private Class<?>                    mResourceClazz          = null;
    /**
     * Stays null when the nested class cannot be loaded; the matching getter then fails inside its
     * try and returns 0.
     */
    private Class<?>                    mIdClazz                = null;
    private Class<?>                    mLayoutClazz            = null;
    private Class<?>                    mRawClazz               = null;
    private Class<?>                    mDrawableClazz          = null;


    /**
     * Builds nested class names with the binary '$' separator, e.g. a class com.x.R gives
     * com.x.R$layout; each Class.forName has its own try, so one missing kind leaves only its own
     * reference null and the exception is dropped.
     */
    public SignalResources(Class<?> resourceClass)
    {
        //Store resource references
        mResourceClazz = resourceClass;

        //Use the resource class reference to create references for each resource type
        try { mIdClazz = Class.forName(mResourceClazz.getName() + "$id");               } catch(Exception e) { }
        try { mLayoutClazz = Class.forName(mResourceClazz.getName() + "$layout");       } catch(Exception e) { }
        try { mRawClazz = Class.forName(mResourceClazz.getName() + "$raw");             } catch(Exception e) { }
        try { mDrawableClazz = Class.forName(mResourceClazz.getName() + "$drawable");   } catch(Exception e) { }
    }

    /**
     * A name counts as missing only when all four kinds give 0, so a name found as any one kind
     * passes; a field whose value is 0 also counts as missing. Every missing name is logged before
     * one exception reports them all.
     */
    public void confirmResourcesExist(String ...keys)
    {
        ArrayList<String> mMissingKeys = new ArrayList<String>();

        for(String key : keys)
        {
            if(getResourceId(key) == 0 && getResourceLayout(key) == 0 && getResourceDrawable(key) == 0 && getResourceRaw(key) == 0)
            {
                mMissingKeys.add(key);
                Log.d(TAG, "Unable to find required resource: " + key);
            }
        }

        if(mMissingKeys.size() > 0)
        {
            StringBuffer buf = new StringBuffer();
            // Joins the missing names with ", ", e.g. missing keys "logo" and "title" give
            // "Required resource IDs do not exist: logo, title".
            for(String key : mMissingKeys)
            {
                if(buf.length() > 0)
                {
                    buf.append(", ");
                }
                buf.append(key);
            }

            throw new RuntimeException("Required resource IDs do not exist: " + buf.toString());
        }
    }

    /**
     * Returns the class passed to the constructor, used by callers to tell whether a new class was
     * supplied.
     */
    public Class<?> getResourceClazz()
    {
        return mResourceClazz;
    }

    public int getResourceDrawable(String key)
    {
        try
        {
            //Locate the field within the class using the resource key
            Field field = mFieldDrawableMap.get(key);
            // The first read takes no lock; only a cache miss enters the synchronized block, where
            // the second get stops two threads from both resolving and storing the same name.
            if(field == null)
            {
                synchronized(this)
                {
                    field = mFieldDrawableMap.get(key);
                    if(field == null)
                    {
                        // Throws when the name is not declared or the class reference is null;
                        // both end in the catch below and give 0.
                        field = mDrawableClazz.getDeclaredField(key);
                        if(field != null)
                        {
                            mFieldDrawableMap.put(key, field);
                        }
                    }
                }
            }

            //Determine the resource id
            int value = field.getInt(null);

            // Logged at verbose level on every call, whether the field came from the cache or not.
            Log.v(TAG, "ResourceDrawable - " + key + ", value - " + value);
            return value;
        }
        catch(Exception e) { Log.i(TAG, "No resource drawable: " + key); return 0; }
    }

    /**
     * Same lookup and caching as getResourceDrawable, against the id class and mFieldIdMap.
     */
    public int getResourceId(String key)
    {
        try
        {
            //Locate the field within the class using the resource key
            Field field = mFieldIdMap.get(key);
            if(field == null)
            {
                synchronized(this)
                {
                    field = mFieldIdMap.get(key);
                    if(field == null)
                    {
                        field = mIdClazz.getDeclaredField(key);
                        if(field != null)
                        {
                            mFieldIdMap.put(key, field);
                        }
                    }
                }
            }

            //Determine the resource id
            int value = field.getInt(null);

            Log.v(TAG, "ResourceId - " + key + ", value - " + value);
            return value;
        }
        catch(Exception e) { Log.i(TAG, "No resource id: " + key); return 0; }
    }

    /**
     * Same lookup and caching as getResourceDrawable, against the layout class and
     * mFieldLayoutMap.
     */
    public int getResourceLayout(String key)
    {
        try
        {
            //Locate the field within the class using the resource key
            Field field = mFieldLayoutMap.get(key);
            if(field == null)
            {
                synchronized(this)
                {
                    field = mFieldLayoutMap.get(key);
                    if(field == null)
                    {
                        field = mLayoutClazz.getDeclaredField(key);
                        if(field != null)
                        {
                            mFieldLayoutMap.put(key, field);
                        }
                    }
                }
            }

            //Determine the resource id
            int value = field.getInt(null);

            Log.v(TAG, "ResourceLayout - " + key + ", value - " + value);
            return value;
        }
        catch(Exception e) { Log.i(TAG, "No resource layout: " + key); return 0; }
    }

    /**
     * Same lookup and caching as getResourceDrawable, against the raw class and mFieldRawMap.
     */
    public int getResourceRaw(String key)
    {
        try
        {
            //Locate the field within the class using the resource key
            Field field = mFieldRawMap.get(key);
            if(field == null)
            {
                synchronized(this)
                {
                    field = mFieldRawMap.get(key);
                    if(field == null)
                    {
                        field = mRawClazz.getDeclaredField(key);
                        if(field != null)
                        {
                            mFieldRawMap.put(key, field);
                        }
                    }
                }
            }

            //Determine the resource id
            int value = field.getInt(null);

            Log.v(TAG, "ResourceRaw - " + key + ", value - " + value);
            return value;
        }
        catch(Exception e) { Log.i(TAG, "No resource raw: " + key); return 0; }
    }

}
