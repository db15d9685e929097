package com.evsanex.neekindvr.entity;

/**
 * One goods record of GoodsInfo; nothing reads its fields.
 */
public class GoodInfo {
}
