/*
 * Returns a list of records that reuse the nested Recommend type from MyAwardEntity.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class MyAllyEntity extends BaseEntity {
    public List<MyAwardEntity.MyAward.Recommend> result;
}
