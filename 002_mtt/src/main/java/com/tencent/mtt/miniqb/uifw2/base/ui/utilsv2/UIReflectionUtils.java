package com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具
 *
 */
public class UIReflectionUtils {
	
	private UIReflectionUtils() {}
	
	/**
	 * 设置静态成员变量
	 * @param className 类路径
	 * @param memberName 静态成员变量名字
	 * @param instance 实例
	 * @param value 值
	 */
	public static void setStaticField(String className, String memberName, Object instance, Object value) {
		try {
			Class<?> classObj = Class.forName(className);
			Field memberField = classObj.getDeclaredField(memberName);
			memberField.setAccessible(true);
			// For a static field, Field.set ignores the instance, so null may be passed.
			memberField.set(instance, value);
		} catch(Throwable e) {}
	}
	
	/**
	 * 获取静态成员变量
	 * @param className 类路径
	 * @param memberName 静态成员变量名字
	 * @return Object
	 */
	public static Object getStaticField(String className, String memberName) {
		Object result = null;
		
		try {
			Class<?> classObj = Class.forName(className);
			Field classField = classObj.getDeclaredField(memberName);
			classField.setAccessible(true);
			// A null return means either the field was not found or its value is null.
			result = classField.get(null);
		} catch(Throwable e) {}
		
		return result;
	}
	
	/**
	 * 设置实例成员变量
	 * @param instance 实例
	 * @param memberName 成员变量
	 * @param value 值
	 * @return boolean
	 */
	public static boolean setInstanceField(Object instance, String memberName, Object value) {
		boolean result = false;
		
		if(instance != null) {
			Class<?> classObj = instance.getClass();
			
			try {
				// Only fields declared directly on the runtime class are found. Returns false on a
				// null instance or a failed lookup or assignment.
				Field memberField = classObj.getDeclaredField(memberName);
				memberField.setAccessible(true);
				memberField.set(instance, value);
				result = true;
			} catch(Exception e) {}
		}
		
		return result;
	}
	
	/**
	 * 获取实例成员变量
	 * @param instance 实例
	 * @param memberName 成员变量
	 * @return Object
	 */
	public static Object getInstanceField(Object instance, String memberName) {
		return getInstanceField(instance, null, memberName);
	}
	
	/**
	 * 获取实例成员变量
	 * @param instance 实例
	 * @param memberName 成员变量
	 * @param className 类路径
	 * @return Object
	 */
	public static Object getInstanceField(Object instance, String className, String memberName) {
		Object result = null;
		
		if(instance != null) {
			try {
				Class<?> classObj;
				if(className != null) {
					classObj = Class.forName(className);
				} else {
					classObj = instance.getClass();
				}
				// getDeclaredField searches only the given class, not its superclasses. Pass
				// className to reach a field declared on a parent class.
				Field memberField = classObj.getDeclaredField(memberName);
				memberField.setAccessible(true);
				result = memberField.get(instance);
			} catch(Throwable e) {}
		}
		
		return result;
	}
	
	/**
	 * 执行类中的静态方法
	 * @param className 类路径
	 * @param methodName 方法名字
	 * @return Object
	 */
	public static Object invokeStatic(String className, String methodName) {
		Object result = null;
		
		try {
			Class<?> classObj = Class.forName(className);
			Method methodObj = classObj.getMethod(methodName);
			// Every failure is swallowed and reported as null, the same as a method that returns
			// null.
			result = methodObj.invoke(null);					
		} catch(Throwable e) {}
		
		return result;
	}
	
	/**
	 * 执行类中的静态方法
	 * @param classObj Class<?>类对象
	 * @param methodName 方法名字
	 * @param classArgTypes 参数类型 Class<?>[] 数组
	 * @param methodArgs 参数 Object... 
	 * @return Object
	 */
	public static Object invokeStatic(Class<?> classObj, String methodName, Class<?>[] classArgTypes, Object... methodArgs) {
		Object result = null;	
		
		try {
			Method methodObj = classObj.getMethod(methodName, classArgTypes);
			methodObj.setAccessible(true);
			result = methodObj.invoke(null, methodArgs);
		} catch(Throwable e) {}
		
		return result;
	}
	
	/**
	 * 执行实例方法
	 * @param instance 实例
	 * @param methodName 方法名字
	 * @return Object
	 */
	public static Object invokeInstance(Object instance, String methodName) {
		return invokeInstance(instance, methodName, null);
	}
	
	/**
	 * 执行实例方法
	 * @param instance 实例
	 * @param methodName 方法名
	 * @param classArgTypes 参数类型数组
	 * @param methodArgs 参数
	 * @return Object
	 */
	public static Object invokeInstance(Object instance, String methodName, Class<?>[] classArgTypes, Object... methodArgs) {
		Object result = null;
		
		if(instance != null) {
			try {
				Class<?> classObj = instance.getClass();
				// getMethod sees only public methods, inherited ones included. A null type array
				// looks up the overload with no arguments.
				Method methodObj = classObj.getMethod(methodName, classArgTypes);
				methodObj.setAccessible(true);
				// An empty argument list is passed as null, which Method.invoke accepts for a
				// method that takes no arguments.
				result = methodObj.invoke(instance, methodArgs.length == 0 ? null : methodArgs);
			} catch(Throwable e) {}
		}
		
		return result;
	}
	
}
