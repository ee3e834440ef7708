/*
 * Adds no fields; everything comes from CarDetailDealerData. The fixed serialVersionUID keeps the
 * serialized form stable for the extra.
 */
package com.smart.mdcardealer.data;

/**
 * Car detail of the legacy wholesale screen (/muc/b2b/car_detail/): the same bean as the dealer car
 * detail, so that the whole object can be passed on as CreateCarOrderActivity's "carData" extra.
 */
public class CarDetailData extends CarDetailDealerData {
    private static final long serialVersionUID = 4180529163370251457L;
}
