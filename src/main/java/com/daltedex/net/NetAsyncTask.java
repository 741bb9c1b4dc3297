/*
 * Runs one NetProcess off the UI thread: it builds the command, executes it, then processes the
 * result, stopping early once the process is canceled. Only the first argument is used, and the
 * result is always true.
 */
package com.daltedex.net;

import android.os.AsyncTask;

public class NetAsyncTask extends AsyncTask<NetProcess,Object,Boolean>{
    @Override
    protected Boolean doInBackground(NetProcess... netProcess) {

        ObjectBase result = null;
        ServiceCommand request = netProcess[0].buildCommand();
        if (netProcess[0].isCanceled()) {
            return true;
        }

        if (request != null){
            result = netProcess[0].execute(request);
        }
        if (netProcess[0].isCanceled()) {
            return true;
        }

        if (result != null) {
            netProcess[0].process(result);
        }

        return true;
    }
}
