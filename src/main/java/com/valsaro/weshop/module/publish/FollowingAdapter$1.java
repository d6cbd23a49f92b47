package com.valsaro.weshop.module.publish;
