/*
 * Wraps a list of top-level Recommends records in result.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class RecommendEntity extends BaseEntity {
    public List<Recommends> result;
}
