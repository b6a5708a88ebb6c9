/*
 * Holds one reward rule set in result, with two pairs of start and end times, an address, a phone,
 * prize schemes and rewarded users; its levels and counts are all Strings.
 */
package com.veltanex.nanyang.feas.network.response;

import java.util.List;

public class RewardRulesEntity extends BaseEntity {
    public RewardRules result;

    public class RewardRules {
        public long startTime;
        public long endTime;
        public long actStartTime;
        public long actEndTime;
        public String address;
        public String phone;
        public List<Schemes> schemes;
        public List<RewardUsers> rewardUsers;
        /**
         * Differs from the Schemes type in ParticipationEntivity.
         */
        public class Schemes{
            public String prizeInfo;
            public String level;
            public String numStr;
        }
        public class RewardUsers{
            public String userName;
            public String level;
            public String phone;
        }
    }
}
