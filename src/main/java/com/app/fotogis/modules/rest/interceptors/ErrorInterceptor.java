package com.app.fotogis.modules.rest.interceptors;

import com.app.fotogis.modules.bus.events.UnAuthorizedEvent;
import com.inverce.mod.core.IM;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns the server's refusals into bus events. A 401 that is left after AutoLoginInterceptor
 * posts UnAuthorizedEvent with the server's answer, on the main thread, since its subscribers show
 * toasts. The response itself goes on to the caller unchanged, body included.
 */
public class ErrorInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == 401) {
            final String message = response.peekBody(Long.MAX_VALUE).string();
            IM.onUi().execute(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new UnAuthorizedEvent(message));
                }
            });
        }
        return response;
    }
}
