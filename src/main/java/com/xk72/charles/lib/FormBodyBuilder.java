package com.xk72.charles.lib;

/**
 * The builder a form body starts with: URL-encoded fields. A caller switches to a
 * MultipartBodyBuilder (taking these fields along) once a part needs multipart.
 */
public class FormBodyBuilder extends UrlEncodedBodyBuilder {
}
