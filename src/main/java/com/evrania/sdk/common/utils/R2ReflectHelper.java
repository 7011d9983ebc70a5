/*
 * Wraps Java reflection so callers can load classes, build objects, call methods, and read or
 * write fields by name. Each lookup catches all exceptions, logs them and returns null (setters
 * just do nothing), so a null result can mean a failure, a void method or a real null value. The
 * plain variants use public members including inherited ones, while the Declared variants reach
 * non-public members but only those declared on the named class itself. The objectTo converters
 * turn Object results into primitives, with fixed defaults when the type doesn't match.
 */
package com.evrania.sdk.common.utils;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具类
 */

public class R2ReflectHelper {
    /**
     * Returns null when the class can't be loaded; the name must be fully qualified, with $ for
     * nested classes.
     */
    public static Class getClass(final String class_name){
    	Class cls=null;
    	try {
			cls = Class.forName(class_name);
		} catch (Exception e) {
			Log.e("r2", "R2ReflectHelper.getClass(...) exception: " + e);
			e.printStackTrace();
		}
    	
    	return cls;
    }
    
    /**
     * Only public constructors are found, and parameterTypes must match the declared types
     * exactly, e.g. int.class for an int parameter rather than Integer.class.
     */
    public static Object getInstance(final String class_name,Class[] parameterTypes,Object[] args){
    	Object ret = null;
		try {
			Class cls = getClass(class_name);
			if(cls != null) {
				Constructor constructor = cls.getConstructor(parameterTypes);
				
				if(constructor != null) {
					ret = constructor.newInstance(args);
				}
			}
		} catch (Exception e) {
			Log.e("r2", "R2ReflectHelper.getInstance(...) exception: " + e);
			e.printStackTrace();
		}  
		
    	return ret;
    }
	/**
	 * 调用某个类的静态方法
	 * */
	public static Object invokeStaticMethod(final String class_name
			,final String method_name, Class<?>[] paramTypes,Object[] paramVaules) {
		Log.i("r2", "invokeStaticMethod => [" + class_name + "." + method_name + "]");
		Object ret = null;
		try {
			Class cls = Class.forName(class_name);
			Method method = cls.getMethod(method_name, paramTypes);
			method.setAccessible(true);
			// For a static method the receiver passed to invoke is ignored, so passing cls here
			// acts like passing null.
			ret = method.invoke(cls,paramVaules);
		} catch (Exception e) {
			Log.e("r2", "invokeStaticMethod exception: " + e);
			e.printStackTrace();
		}   
		
		return ret;
	}
	
    /**
     * 调用某个类的静态方法（允许访问非公开接口）
     * */
    public static Object invokeStaticDeclaredMethod(final String class_name
    		, final String method_name, Class<?>[] pareTypes,Object[] pareVaules) {
    	Log.i("r2", "invokeStaticDeclaredMethod => " + class_name + "." + method_name);
    	Object ret=null;
    	try{
    		Class cls = Class.forName(class_name);
    		// getDeclaredMethod doesn't search superclasses, so the method must be declared on
    		// class_name itself; setAccessible lets a private one be called.
    		Method med = cls.getDeclaredMethod(method_name, pareTypes);
    		med.setAccessible(true);
    		ret = med.invoke(cls, pareVaules);
    	} catch (Exception e) {
    		Log.e("r2", "invokeStaticDeclaredMethod exception");
			e.printStackTrace();
		}
    	
    	return ret;
    }
    
	
    /**
     * 调用某个类的对象方法
     * */
    public static Object invokeMethod(final String class_name
    		, final String method_name, Object obj, Class<?>[] pareTypes,Object[] pareVaules) {
    	Log.i("r2", "invokeMethod => " + class_name + "." + method_name);
    	Object ret = null;
    	// A null target is rejected up front because invoking an instance method on null throws
    	// NullPointerException.
    	if(obj == null){
    		Log.e("r2", "obj is null");
    		return null;
    	}
    	
    	try{
    		Class cls = Class.forName(class_name);
    		Method med = cls.getMethod(method_name, pareTypes);
    		med.setAccessible(true);
    		ret = med.invoke(obj, pareVaules);
    	} catch (Exception e) {
    		Log.e("r2", "invokeMethod exception");
			e.printStackTrace();
		}
    	
    	return ret;
    }
    
    /**
     * 调用某个类的对象方法
     * */
    public static Object invokeMethod(Class<?> obj_class
    		, final String method_name, Object obj, Class<?>[] pareTypes,Object[] pareVaules) {
    	Log.i("r2", "invokeMethod => " + method_name);
    	Object ret = null;
    	// Takes the Class object directly, skipping the name lookup; both it and the target must
    	// be non-null.
    	if(obj_class == null || obj == null){
    		Log.e("r2", "null errors");
    		return null;
    	}
    	
    	try{
    		Class cls = obj_class;
    		Method med = cls.getMethod(method_name, pareTypes);
    		med.setAccessible(true);
    		ret = med.invoke(obj, pareVaules);
    	} catch (Exception e) {
    		Log.e("r2", "invokeMethod exception");
			e.printStackTrace();
		}
    	
    	return ret;
    }
    
    /**
     * 调用某个类的对象方法（允许访问非公开接口）
     * */
    public static Object invokeDeclaredMethod(String class_name
    		, String method_name, Object obj, Class<?>[] pareTypes,Object[] pareVaules) {
    	Log.i("r2", "invokeDeclaredMethod => " + class_name + "." + method_name);
    	Object ret = null;
    	if(obj == null){
    		Log.e("r2", "obj is null");
    		return null;
    	}
    	
    	try{
    		Class cls = Class.forName(class_name);
    		Method med = cls.getDeclaredMethod(method_name, pareTypes);
    		med.setAccessible(true);
    		ret = med.invoke(obj, pareVaules);
    	} catch (Exception e) {
    		Log.e("r2", "invokeDeclaredMethod exception");
			e.printStackTrace();
		}
    	
    	return ret;
    }
    
    /**
     * 获取某个类的对象字段
     * */
    public static Object getFieldObject(String class_name, Object obj, String filedName) {
    	Log.i("r2", "getFieldObject => " + class_name + "." + filedName);
    	Object ret = null;
    	try {
			// getField finds only public fields, inherited ones included; obj must be an instance
			// of the class, or null only for a static field.
			Field field = Class.forName(class_name).getField(filedName);
			field.setAccessible(true);
			ret = field.get(obj);
		} catch (Exception e) {
			Log.e("r2", "ReflectHelper Exception:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
    	
    	return ret;
    }
    
    /**
     * 设置某个类的对象字段值
     * */
    public static void setFieldObject(String class_name, String filedName, Object obj, Object filedVaule) {
    	Log.i("r2", "setFieldObject => " + class_name + "." + filedName + " = " + filedVaule);
    	
    	try {
			Field field = Class.forName(class_name).getField(filedName);
			field.setAccessible( true );
			field.set(obj, filedVaule);
		} catch (Exception e) {
			Log.e("r2", "ReflectHelper Exception:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
    }
    
    /**
     * 获取某个类的对象字段（允许获取非公开字段）
     * */
    public static Object getDeclaredFieldObject(String class_name, Object obj, String filedName) {
    	Log.i("r2", "getDeclaredFieldObject => " + class_name + "." + filedName);
    	Object ret = null;
    	try {
			// getDeclaredField reaches private fields but not inherited ones.
			Field field = Class.forName(class_name).getDeclaredField(filedName);
			field.setAccessible(true);
			ret = field.get(obj);
		} catch (Exception e) {
			Log.e("r2", "ReflectHelper Exception:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
    	
    	return ret;
    }
    
    /**
     * 设置某个类的对象字段值（允许设置非公开字段）
     * */
    public static void setDeclaredFieldObject(String class_name, String filedName, Object obj, Object filedVaule) {
    	Log.i("r2", "setDeclaredFieldObject => " + class_name + "." + filedName + " = " + filedVaule);
    	try {
			Field field = Class.forName(class_name).getDeclaredField(filedName);
			field.setAccessible( true );
			field.set(obj, filedVaule);
		} catch (Exception e) {
			Log.e("r2", "ReflectHelper Exception:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
    }
    
    /**
     * 获取某个类的静态字段
     * */
    public static Object getStaticFieldObject(String class_name, String filedName) {
    	Log.i("r2", "getStaticFieldObject => " + class_name + "." + filedName);
    	Object ret = null;
    	try {
    		Class cls = Class.forName(class_name);
			Field field = cls.getField(filedName);
			field.setAccessible(true);
			// For a static field the object argument to get is ignored, so cls only fills that
			// slot.
			ret = field.get(cls);
		} catch (Exception e) {
			Log.e("r2", "ReflectHelper Exception:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
    	
    	return ret;
    }
    
    /**
     * 设置某个类的静态字段值
     * */
    public static void setStaticFieldObject(String class_name, String filedName, Object filedVaule) {
    	Log.i("r2", "setStaticFieldObject => " + class_name + "." + filedName + " = " + filedVaule);
    	try {
    		Class cls = Class.forName(class_name);
			Field field = cls.getField(filedName);
			field.setAccessible( true );
			// null stands for no instance, which a static field needs; a static final field throws
			// here and the error is only logged.
			field.set(null, filedVaule);
		} catch (Exception e) {
			Log.e("r2", "ReflectHelper Exception:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
    }
    
    /**
     * 获取某个类的静态字段（允许获取非公开字段）
     * */
    public static Object getStaticDeclaredFieldObject(String class_name, String filedName) {
    	Log.i("r2", "getStaticDeclaredFieldObject => " + class_name + "." + filedName);
    	Object ret = null;
    	try {
    		Class cls = Class.forName(class_name);
			Field field = cls.getDeclaredField(filedName);
			field.setAccessible(true);
			ret = field.get(cls);
		} catch (Exception e) {
			Log.e("r2", "ReflectHelper Exception:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
    	
    	return ret;
    }
    
    /**
     * 设置某个类的静态字段值（允许设置非公开字段）
     * */
    public static void setStaticDeclaredFieldObject(String class_name, String filedName, Object filedVaule) {
    	Log.i("r2", "setStaticDeclaredFieldObject => " + class_name + "." + filedName + " = " + filedVaule);
    	try {
    		Class cls = Class.forName(class_name);
			Field field = cls.getDeclaredField(filedName);
			field.setAccessible( true );
			field.set(null, filedVaule);
		} catch (Exception e) {
			Log.e("r2", "ReflectHelper Exception:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
    }
    
    /**
     * 获取枚举字段值
     * */
    public static Object getEnumValue(final String enum_class_name, final String enum_name) {
    	Log.i("r2", "getEnumValue => " + enum_class_name + "." + enum_name);
    	Object ret = null;
    	
    	try {
    		// The raw Class cast satisfies Enum.valueOf's generic bound; an unknown constant name
    		// throws IllegalArgumentException and yields null.
    		ret = Enum.valueOf((Class) Class.forName(enum_class_name),enum_name);
		} catch (Exception e) {
			Log.e("r2", "ReflectHelper Exception:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
    	
    	return ret;
    }
    
    public static int objectToInt(Object obj){
    	// Integer.MIN_VALUE marks a non-Integer input; there is no widening, so a Long 5L or a
    	// Short also returns Integer.MIN_VALUE.
    	int ret = Integer.MIN_VALUE;
    	if(obj != null && obj instanceof Integer){
    		ret = ((Integer)(obj)).intValue();
    	}
    	
    	return ret;
    }
    
    public static long objectToLong(Object obj){
    	// Long.MIN_VALUE marks a non-Long input, so an Integer 5 is not converted.
    	long ret = Long.MIN_VALUE;
    	if(obj != null && obj instanceof Long){
    		ret = ((Long)(obj)).longValue();
    	}
    	
    	return ret;
    }
    
    public static String objectToString(Object obj){
    	// Non-String input, including null, becomes an empty string rather than obj.toString().
    	String ret = "";
    	if(obj != null && obj instanceof String){
    		ret = (String)(obj);
    	}
    	
    	return ret;
    }
    
    public static boolean objectToBoolean(Object obj){
    	// Anything other than a Boolean, including the string "true", yields false.
    	boolean ret = false;
    	if(obj != null && obj instanceof Boolean){
    		ret = ((Boolean)(obj)).booleanValue();
    	}
    	
    	return ret;
    }
}
