// Stand-in for OkServer 2's UploadTask (OkServer is not served): the app only declares a field of it.
package com.lzy.okserver.upload;

public class UploadTask<T> {
}
