/*
 * Root of the plugin's data beans. Beans of one class are equal when their own fields are,
 * toString prints the bean as JSON, and deepCopy returns an independent copy of the same class
 * made by serialising the bean and reading it back, so transient fields (editor, project) come
 * back empty and subclasses restore them.
 */
package com.tencent.code.intel.bean;

import com.alibaba.fastjson2.JSON;
import com.tencent.code.intel.manager.LogManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public class BaseBean implements Serializable {

    public BaseBean deepCopy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (BaseBean) in.readObject();
            }
        } catch (Exception e) {
            LogManager.warn(BaseBean.class, "deepCopy:" + e);
            return this;
        }
    }

    @Override
    public String toString() {
        try {
            return JSON.toJSONString(this);
        } catch (Exception e) {
            return super.toString();
        }
    }
}
