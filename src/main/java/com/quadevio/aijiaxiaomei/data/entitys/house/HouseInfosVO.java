/*
 * Holds the list of blocks available for house selection, along with a has_block flag.
 */
package com.quadevio.aijiaxiaomei.data.entitys.house;

import java.util.List;

public class HouseInfosVO {
    public int has_block;
    public List<HouseBlockVO> block_list;


    /**
     * Returns true only when has_block is 0; any other value gives false.
     */
    public boolean getHasBlock() {
        return has_block == 0;
    }


    public List<HouseBlockVO> getHouseBlockVOs() {
        return block_list;
    }

}
