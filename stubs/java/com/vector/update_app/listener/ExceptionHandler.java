// Stand-in for the update-app library's ExceptionHandler: receives errors of the check and the download.
package com.vector.update_app.listener;

public interface ExceptionHandler {

    void onException(Exception e);
}
