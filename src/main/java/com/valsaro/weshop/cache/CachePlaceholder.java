package com.valsaro.weshop.cache;

/**
 * 占位
 */
class CachePlaceholder {

}
