// Stand-in for the iFlytek speech SDK: engine init callback (type only).
package com.iflytek.cloud;

public interface InitListener {
}
