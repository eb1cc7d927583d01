package com.zenrivio.apptrans.model.common;

import com.zenrivio.apptrans.util.Reflection;

public class Factory {

    /**
     * 工厂代理的创建方法
     * @param className 对应的字符窜类名
     * @return IModel 对应的代理类
     */
    public static IModel create(String className) {
        // The cast throws ClassCastException when the named class does not implement IModel.
        return (IModel) Reflection.getBean(className);
    }
}
