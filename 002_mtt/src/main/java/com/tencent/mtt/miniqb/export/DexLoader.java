package com.tencent.mtt.miniqb.export;

import android.annotation.SuppressLint;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;

/**
 * 对DexClassLoader进行包装，通过反射创建实例和调用方法，出错时返回null。
 */
@SuppressLint("NewApi")
public class DexLoader {

	private DexClassLoader mLoader;

	/**
	 * Every method below calls mLoader.loadClass inside a catch-all block, so a null loader is not
	 * rejected here; each call returns null instead.
	 */
	public DexLoader(DexClassLoader loader) {
		this.mLoader = loader;
	}

	/**
	 * 创建一个实例
	 * 
	 * @param className
	 *            类名
	 * @return 实例
	 */
	public Object newInstance(String className) {
		// Returns null on any failure: class not found, no accessible no-argument constructor, or
		// an exception thrown by the constructor.
		Object result = null;
		try {
			result = mLoader.loadClass(className).newInstance();
		} catch (Throwable t) {
		}
		return result;
	}

	/**
	 * 创建一个实例
	 * 
	 * @param className
	 *            类名
	 * @param signature
	 *            构造函数参数列表
	 * @param arguments
	 *            构造函数参数实值列表
	 * @return 实例
	 */
	public Object newInstance(String className, Class<?>[] signature, Object... arguments) {
		// getConstructor finds only public constructors whose parameter types match signature
		// exactly.
		Object result = null;
		try {
			result = mLoader.loadClass(className).getConstructor(signature).newInstance(arguments);
		} catch (Throwable t) {
		}
		return result;
	}

	/**
	 * 执行一个静态方法
	 * 
	 * @param className
	 *            类名
	 * @param methodName
	 *            方法名
	 * @param signature
	 *            方法参数列表
	 * @param arguments
	 *            方法参数实值列表
	 * @return 执行结果
	 */
	public Object invokeStaticMethod(String className, String methodName, Class<?>[] signature, Object... arguments) {
		Object result = null;

		try {
			// getMethod finds only public methods, including inherited ones. A null result cannot
			// be told apart from a failed lookup or a throwing method.
			Method method = mLoader.loadClass(className).getMethod(methodName, signature);
			method.setAccessible(true);
			// The receiver is null, so this only succeeds for static methods.
			result = method.invoke(null, arguments);
		} catch (Throwable t) {
		}

		return result;
	}

	/**
	 * 执行一个实例方法
	 * 
	 * @param instance
	 *            实例对象
	 * @param className
	 *            类名
	 * @param methodName
	 *            方法名
	 * @param signature
	 *            方法参数列表
	 * @param arguments
	 *            方法参数实值列表
	 * @return 执行结果
	 */
	public Object invokeMethod(Object instance, String className, String methodName, Class<?>[] signature,
			Object... arguments) {
		Object result = null;
		try {
			Method method = mLoader.loadClass(className).getMethod(methodName, signature);
			method.setAccessible(true);
			// instance must be of className's type, otherwise invoke throws and null is returned.
			result = method.invoke(instance, arguments);
		} catch (Throwable t) {
		}
		return result;
	}

}
