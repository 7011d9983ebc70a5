// Stand-in for Google Play Billing's SkuDetailsParams (com.android.billingclient:billing); only the
// members this project calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    List<String> skus = new ArrayList<>();
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        /**
         * Returns the builder's own object, which later setters still change; Play Billing's makes
         * a new one.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
