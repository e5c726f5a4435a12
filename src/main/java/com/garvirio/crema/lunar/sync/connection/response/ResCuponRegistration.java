/*
 * Coupon registration response with no fields of its own. Success follows the inherited
 * positive-code rule.
 */
package com.garvirio.crema.lunar.sync.connection.response;

public class ResCuponRegistration extends ResBaseObject {

}
