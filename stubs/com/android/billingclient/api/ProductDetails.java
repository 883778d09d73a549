/*
 * Stand-in for com.android.billingclient.api.ProductDetails (Google Play Billing Library 5/6, not served by
 * Maven Central): real name and signature; see BillingClient for the stand-in's behaviour.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Made by the stand-in BillingClient for each product asked for: the price is a placeholder, since
 * no store answers. As in the real library, an "inapp" product has one-time offer details and no
 * subscription offers, a "subs" product the other way round.
 */
public final class ProductDetails {
    /** The formatted price the stand-in gives every product. */
    public static final String PLACEHOLDER_PRICE = "-.--";

    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails() : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.ProductType.SUBS.equals(productType)) {
            return null;
        }
        List<SubscriptionOfferDetails> offers = new ArrayList<>();
        // Always one offer, with token "offer-" plus the product id; a real subscription can list
        // several offers from Play.
        offers.add(new SubscriptionOfferDetails("offer-" + productId));
        return offers;
    }

    public static final class OneTimePurchaseOfferDetails {
        OneTimePurchaseOfferDetails() {
        }

        public String getFormattedPrice() {
            return PLACEHOLDER_PRICE;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public static final class PricingPhases {
        PricingPhases() {
        }

        /**
         * Always one phase here; a real offer can have several, such as a free trial before the
         * base price.
         */
        public List<PricingPhase> getPricingPhaseList() {
            List<PricingPhase> phases = new ArrayList<>();
            phases.add(new PricingPhase());
            return phases;
        }
    }

    public static final class PricingPhase {
        PricingPhase() {
        }

        public String getFormattedPrice() {
            return PLACEHOLDER_PRICE;
        }
    }
}
