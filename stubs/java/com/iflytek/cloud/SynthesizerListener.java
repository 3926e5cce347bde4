// Stand-in for the iFlytek speech SDK: speech progress callback (type only).
package com.iflytek.cloud;

public interface SynthesizerListener {
}
