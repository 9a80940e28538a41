/*
 * Retrofit interface that posts a session id and a list of JSON-encoded timers as form fields.
 */
package pl.velvolin.profiler;

import java.util.ArrayList;

import pl.velvolin.data.net.responses.BaseResponse;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ProfilerService {
@FormUrlEncoded
@POST("/endpoint/")
BaseResponse postTimers(@Field("sessionId") String sessionId, @Field("timers[]") ArrayList<String> timers);
}
