/*
 * A plain bean for one priced product. It holds identifiers, a type, a base amount and currency, a
 * player-facing amount and currency, and a formatted price. All of these are strings, set and read
 * through accessors with no parsing or checks.
 */
package com.dalrolio.sdk.unified.cashier;

/**
 * A product as the payment server prices it for the player. amount is already formatted, such as
 * "1.50".
 */
public class EPProduct {
    private String productId;
    private String productName;
    private String productType;
    /**
     * Base amount and currency are kept apart from amount and currency; nothing here converts
     * between them.
     */
    private String baseAmount;
    private String baseCurrency;
    private String amount;
    private String currency;
    /**
     * Stored as given; nothing here builds it from amount and currency.
     */
    private String formattedPrice;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getBaseAmount() {
        return baseAmount;
    }

    public void setBaseAmount(String baseAmount) {
        this.baseAmount = baseAmount;
    }

    public String getBaseCurrency() {
        return baseCurrency;
    }

    public void setBaseCurrency(String baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }
}
