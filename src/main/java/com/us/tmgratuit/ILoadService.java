/*
 * Callback for ServiceManager; onResponse receives 0 when the server read succeeds.
 */
package com.us.tmgratuit;

public interface ILoadService {

    public void onResponse(int nErrorCode);
}
