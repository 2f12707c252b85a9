/*
 * Callback base with empty data hooks to override and a lookup of the subclass's type argument.
 */
package app.util2;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import callback.HttpCallback;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Describe:用于自动给返回的bean处理转换的网络回调
 */

public class TypedHttpCallback<T> extends HttpCallback {
    public void onData(T t){

    }

    public void onListData(List<T> tList){

    }

    /**
     * Needs a subclass fixing T, e.g. new TypedHttpCallback<User>(){} yields User; a plain
     * instance's superclass is not parameterized, so the cast fails.
     */
    public Class getEntityClass(){

        //获取当前new的对象的泛型的父类的类型
        ParameterizedType pt = (ParameterizedType)this.getClass().getGenericSuperclass();
        //获取第一个类型参数的真实类型
        Class<T> clazz = (Class<T>)pt.getActualTypeArguments()[0];
        KJLoger.log("debug"," getClazz= " +clazz.getName());
        return clazz;
    }
}
