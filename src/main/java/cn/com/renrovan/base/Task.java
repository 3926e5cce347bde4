/*
 * Single-method callback interface; implementers put their action in onDo.
 */
package cn.com.renrovan.base;

public interface Task {
    void onDo();
}
