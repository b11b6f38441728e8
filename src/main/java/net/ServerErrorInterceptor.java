/*
 * OkHttp interceptor that lets only 2xx responses through and turns every other outcome into a
 * ResultException. A failure inside proceed becomes a ResultException with code 2 and the original
 * message. Non-2xx responses are closed, then thrown with their HTTP code and message. Every
 * throwable leaves through sneakyThrow, so it escapes although intercept declares no checked
 * exceptions.
 */
package net;

import com.drasavik.vidtubeapp.net.ResultException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ServerErrorInterceptor implements Interceptor {
    public final String unavailableMessage;

    public ServerErrorInterceptor() {
        unavailableMessage = "server unavailable";
    }

    @Override
    public Response intercept(Chain chain) {
        try {
            Response proceed;
            try {
                proceed = chain.proceed(chain.request());
            } catch (Exception e) {
                throw new ResultException(2, e.getMessage());
            }

            // For example, a 404 response is closed here and then thrown by the 4xx branch, while
            // a 204 response is returned still open.
            if (proceed.code() < 200 || proceed.code() >= 300) {
                proceed.close();
            }
            if (proceed.code() >= 500) {
                throw new ResultException(proceed.code(), proceed.message(), -1, "server unavailable");
            }
            if (proceed.code() >= 400) {
                throw new ResultException(proceed.code(), proceed.message(), -1, "server unavailable");
            }
            if (proceed.code() >= 300) {
                throw new ResultException(proceed.code(), proceed.message(), -1, "server unavailable");
            }
            if (proceed.code() >= 200) {
                return proceed;
            }
            // Reached only for codes below 200, whose message gets the code appended, for example
            // "server unavailable 101".
            throw new ResultException(proceed.code(),
                    proceed.message(), -1, "server unavailable " + proceed.code());

        } catch (Throwable E) {
            throw sneakyThrow(E);
        }
    }

    // Rethrows any throwable without declaring it as a checked exception
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the throwable is rethrown unchanged, including the
        // ResultExceptions thrown above.
        throw (T) thrown;
    }
}
