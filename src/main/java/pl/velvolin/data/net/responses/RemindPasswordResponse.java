/*
 * Password-reminder reply with the same fields as RegisterResponse; it adds none of its own.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RemindPasswordResponse  extends RegisterResponse{
}
