/*
 * Supplies one payment URL string; declares no other operation.
 */
package com.daltavio.universe.interfaces;

public interface PaymentProvider {
    String getPaymentUrl();
}
