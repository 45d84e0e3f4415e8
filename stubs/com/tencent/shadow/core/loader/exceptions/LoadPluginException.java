// Stand-in for Tencent Shadow's LoadPluginException, which no registry here serves.
package com.tencent.shadow.core.loader.exceptions;

public class LoadPluginException extends Exception {

    public LoadPluginException(String message) {
        super(message);
    }
}
