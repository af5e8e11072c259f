/*
 * Reads a bearer token from the Authorization header. It returns null when the header is absent
 * and throws when the header is not exactly two whitespace-separated parts with a case-insensitive
 * "Bearer" scheme. For example, "Bearer abc" gives "abc", while "Bearer" alone is rejected.
 */
package ndc.docapost.utils;

import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.core.HttpHeaders;

public class TokenUtils {
	
    public static String extractAuthorizationHeaderToken(final HttpHeaders headers) {
        String tokenString = null;
        String authHeader = headers.getRequestHeaders().getFirst(HttpHeaders.AUTHORIZATION);
        if (authHeader != null) {
            String[] split = authHeader.trim().split("\\s+");
            if (split == null || split.length != 2) throw new NotAuthorizedException("Bearer");
            if (!split[0].equalsIgnoreCase("Bearer")) throw new NotAuthorizedException("Bearer");
            tokenString = split[1];
        }
        return tokenString;
    }
}
