/*
 * Carries one product's new profit setting to EventBus subscribers in three public fields, which
 * the constructor sets.
 */
package com.valsaro.weshop.event;

/**
 * Posted when a distributed product's profit setting changes: which product, how the profit is
 * given, and its new value.
 */
public class StatusChangeEvent {

    public String fId;
    public int profitType;
    public double profit;

    public StatusChangeEvent(String fId, int profitType, double profit) {
        this.fId = fId;
        this.profitType = profitType;
        this.profit = profit;
    }
}
