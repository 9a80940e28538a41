/*
 * Retrofit contract for one directions JSON endpoint: a synchronous GET sending origin and
 * destination as query parameters, metric units fixed.
 */
package pl.velvolin.logic.contracts;

import pl.velvolin.data.net.responses.directions.GoogleDirectionsResponse;

import retrofit.http.GET;
import retrofit.http.Query;

public interface GoogleDirectionsService {

    @GET("/directions/json?sensor=false&units=metric")
    public GoogleDirectionsResponse getDirections(@Query("origin") String origin, @Query("destination") String destination);
}
