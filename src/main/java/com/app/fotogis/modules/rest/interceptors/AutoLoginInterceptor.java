package com.app.fotogis.modules.rest.interceptors;

import android.annotation.SuppressLint;

import com.app.fotogis.model.User;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.app.fotogis.tools.Tools;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * When the server answers 401 while a user is logged in, the session has expired: logs in again
 * with the user's stored credentials, the same form LoginFragment sends, and repeats the request
 * once. The new session cookie reaches the repeated request through the cookie jar. If the login
 * is refused, the first 401 goes on to the caller. A refused login call itself is not retried.
 */
public class AutoLoginInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        User user = CurrentUserUtils.getUser();
        List<String> path = request.url().pathSegments();
        if (response.code() != 401 || user == null || "login".equals(path.get(path.size() - 1))) {
            return response;
        }

        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yyyy HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = sdf.format(new Date());
        Request login = Rest.getRest().login(user.getEmail(), user.getPassword(), user.getProjectCode(),
                Boolean.toString(user.isRememberMe()), date, Tools.encodeDevice(date)).request();
        Response loginResponse = chain.proceed(login);
        loginResponse.close();
        if (loginResponse.code() != 200) {
            return response;
        }
        response.close();
        return chain.proceed(request);
    }
}
