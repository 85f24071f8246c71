/*
 * Carries one site value, used as an app package name when launching.
 */
package com.telvatro.usage.vo

data class PaymentResponse(val site: String)
