/*
 * Power-mode query reply; getPowerMode returns the raw batPat value.
 */
package com.quamevia.galbs2.entity;

public class InqiuryPoweModeResp extends CommonResponse{
	/**查询节电模式下行：
	 * batPat//0=不节电 1~999 节电开启
	 */
		int batPat;

		public int getPowerMode() {
			return batPat;
		}
		
}
