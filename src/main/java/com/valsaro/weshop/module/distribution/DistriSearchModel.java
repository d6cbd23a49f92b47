/*
 * Empty subtype of BaseModel that declares no fields or methods.
 */
package com.valsaro.weshop.module.distribution;

import com.valsaro.weshop.base.BaseModel;

public class DistriSearchModel extends BaseModel {
}
