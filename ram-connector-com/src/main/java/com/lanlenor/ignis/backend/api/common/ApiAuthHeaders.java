/*
 * Marks an endpoint, directly or through another annotation, as needing an Authorization header
 * that carries a JWT, so the OpenAPI description lists it as a required string header. Runtime
 * retention keeps the annotation readable by reflection.
 */
package com.lanlenor.ignis.backend.api.common;

import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Parameter(name = "Authorization",
        required = true,
        description = "JWT from Okta.",
        in = ParameterIn.HEADER,
        schema = @Schema(type = "string"))
public @interface ApiAuthHeaders {
}
