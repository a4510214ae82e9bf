/*
 * Encodes a transaction's input blocks into a byte stream of field IDs and values separated by
 * marker bytes, and decodes a received stream of the same kind into fixed-size record buffers for
 * the output blocks. convData2SFID walks the input block list and appends an in-block section and
 * then the matching out-block request section for each one, growing the inherited buffer as it
 * goes. convSFID2Data reads the received stream in order from the current buffer position, one
 * block per GS-terminated section. The continuation flag and key carry paging state between calls:
 * they feed the multi-row request header and are overwritten from the multi-row response header.
 */
package com.lanvatix.engine.data.parser;

import android.util.SparseArray;

import com.lanvatix.engine.data.BaseDataProc;
import com.lanvatix.engine.data.BlockInfo;
import com.lanvatix.engine.data.FieldInfo;
import com.lanvatix.engine.data.MVBlockDataProc;
import com.lanvatix.engine.data.TranInfo;
import com.lanvatix.engine.net.util.DataBuilder;
import com.lanvatix.engine.shared.data.DataAttr;
import com.lanvatix.engine.util.MVUtil;

import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Vector;

/**
 * Both directions use the one inherited buffer and its cursor, so a single instance should either
 * build one request or parse one response.
 */
public class DataParserFID extends DataBuilder {
	
	/**
	 * Marker bytes for the wire format: GS ends a block section, FS separates fields, RS separates
	 * records or GID groups, and IS sits between a FID and its value.
	 */
	public static final byte GS_SEC = 31;
	public static final byte FS_SEC = 30;
	public static final byte RS_SEC = 29;
	public static final byte IS_SEC = 127;
	public static final byte CS_SEC = 13;
	
	/**
	 * Written after a multi-row GID header and checked as the first byte of a multi-row response
	 * section.
	 */
	public static final byte DEFARRAY = '$';
	
	public static final String DEFGIDSTR = "GID";
	
	public static final int FIDROWCNT = 4;
	public static final int FIDNEXTLEN = 3;
	
	/**
	 * Initial capacity for a request buffer, and the minimum step by which checkIncBuffer grows
	 * it.
	 */
	public static final int BUF_INIT_SIZE = 4096;
	public static final int BUF_INC_SIZE = 1024;
	
	private BaseDataProc m_procData;
	/**
	 * Out-block names already written during one convData2SFID pass, so an out block named by
	 * several input blocks is requested only once.
	 */
	private HashSet<String> m_setProcessed = new HashSet<String>();
	/**
	 * Selects the request header's command and attribute bytes in getMultiOutBlock2FID, and is
	 * reset from the status bits of a multi-row response.
	 */
	private byte	m_nContFlag = 0;
	/**
	 * Continuation key sent in the multi-row request header (unless the flag is 0) and replaced by
	 * the key found in a multi-row response.
	 */
	private String	m_strContKey = "";
    
	
    /**
     * Starts with an empty 4096-byte buffer for building a request.
     */
    public DataParserFID(BaseDataProc procData) {
        super(BUF_INIT_SIZE);
        m_procData = procData;
    }
	
    /**
     * Wraps received bytes so the conv*2Data methods can parse them.
     */
    public DataParserFID(BaseDataProc procData, byte[] szBuffer, int nLength) {
    	super(szBuffer, nLength);
    	m_procData = procData;
    }
    
	@Override
	public void clearData() {
		super.clearData();
		m_procData = null;
		// After this m_setProcessed is null, and convData2SFID calls clear() on it, so the
		// instance can't build another request.
		if (m_setProcessed != null) {
			m_setProcessed.clear();
			m_setProcessed = null;
		}
		m_strContKey = null;
	}
	
	/** 연속조회 flag 설정 */
	public void setContFlag(byte nFlag) {
		m_nContFlag = nFlag;
	}
	
	/** 연속조회 flag 반환 */
	public byte getContFlag() {
		return m_nContFlag;
	}
	
	/** 연속조회 key 설정 */
	public void setContKey(String strKey) {
		m_strContKey = strKey;
	}
	
	/** 연속조회 key 반환 */
	public String getContKey() {
		return m_strContKey;
	}
	
	/** 송신데이터 패킷 작성 */
	public boolean convData2SFID() {
		
		boolean isRSSet = false;
		// Clearing the set on entry lets each call request every out block again.
		m_setProcessed.clear();
		
		for (MVBlockDataProc procBlockData : m_procData.getInMVBlockDataProcList()) {
			BlockInfo infoBlock = procBlockData.getBlockInfo();
			// 요청 분리 (OutBlock:GID[:Flag])
			String strTargetOutBlock = infoBlock.m_strTargetOutBlockName;
			String strGID = "";
			String strFlag = "";
			int nReqGID = -1;
			
			// The target name may be "OutBlock:GID[:Flag]"; for example "OutB:2:E" gives name
			// "OutB", GID 2 and flag "E". Without a colon nReqGID stays -1, meaning all GIDs.
			int nPos = strTargetOutBlock.indexOf(':', 0);
			if (nPos >= 0) {
				// GID/Flag 부분 분리
				strGID = strTargetOutBlock.substring(nPos + 1);
				strTargetOutBlock = strTargetOutBlock.substring(0, nPos);
				nPos = strGID.indexOf(':', 0);
				if (nPos >= 0) {
					strFlag = strGID.substring(nPos + 1);
					strGID = strGID.substring(0, nPos);
				}
				// A GID part that isn't a decimal integer makes parseInt throw
				// NumberFormatException.
				nReqGID = Integer.parseInt(strGID);
			}
			// Null here means the out block is unknown or was already marked processed earlier in
			// this pass.
			BlockInfo infoTargetBlock = getTargetBlockInfo(strTargetOutBlock, m_procData.getTranInfo());
			
			// InBLOCK 부분
			if (!isRSSet) {
				// A GS opens a new section unless the previous block ended with RS, in which case
				// this block continues the same section.
				setByte(GS_SEC);
			}
			
			// Bit 4 of the block type marks a multi-row block, both here and in convSFID2Data.
			if ((infoBlock.m_nBlockType & 4) != 0) { // Multi-Row
				getMultiInBlock2FID(infoBlock, procBlockData);
			} else { // Single-Row
				getSingleInBlock2FID(infoBlock, procBlockData);
			}
		
			// InBlock에 필드가 있었다면 FS_SEC 생성
			if (infoBlock.getFieldCount() > 0) {
				setByte(FS_SEC);
			}
			
			if (infoTargetBlock != null) {
				// OutBLOCK 부분
				if ((infoTargetBlock.m_nBlockType & 4) != 0) { // Multi-Row
					// The valid input record count is passed so the out-block header can ask for
					// at least that many rows.
					getMultiOutBlock2FID(infoTargetBlock, nReqGID, procBlockData.getValidCount());
				} else {
					// Single-Row
					getSingleOutBlock2FID(infoTargetBlock, nReqGID);
				}
				
				// A single-GID request without flag "E" leaves the section open with RS and does
				// not mark the block processed, so a later input block can request another GID of
				// the same out block. Otherwise GS closes the section and the block is marked so
				// later references skip it.
				if (nReqGID != -1 && !strFlag.equalsIgnoreCase("E")) {
					setByte(RS_SEC);
					isRSSet = true;
				} else {
					setByte(GS_SEC);
					setOutBlockProcessed(strTargetOutBlock);
					isRSSet = false;
				}
			} else {
				// With no out-block section to write, the next input block is not preceded by a
				// GS.
				isRSSet = true;
			}
		}
		
		// Shrinks the buffer to the bytes actually written.
		resizeBuffer(getBufferPos());
		return true;
	}
	
	/** 수신데이터의 SFID 해석 */
	public boolean convSFID2Data() {
		// Blocks must be listed in the order they appear in the stream, because each parser starts
		// at the current position and consumes up to and including the next GS.
		for (MVBlockDataProc procBlockData : m_procData.getOutMVBlockDataProcList()) {
			BlockInfo infoBlock = procBlockData.getBlockInfo();
			if ((infoBlock.m_nBlockType & 4) != 0) {
				getSFID2MultiOutBlock(procBlockData);
			} else {
				getSFID2SingleOutBlock(procBlockData);
			}
		}
		return true;
	}
	
	/** 수신데이터 TFID 해석 */
	public boolean convTFID2Data() {
		return true;
	}
	
	/**
	 * Writes FID IS value pairs separated by FS, using row 0 only; for example FID 100 with "AB  "
	 * and FID 101 with "X" give 100 IS AB FS 101 IS X.
	 */
	private void getSingleInBlock2FID(BlockInfo infoBlock, MVBlockDataProc procBlockData) {
		boolean isFirstField = true;
		
		for (FieldInfo infoField : infoBlock.getFieldInfoList()) {
			String strData = procBlockData.getFieldData(infoField, 0);
			// 우측 공백제거
			strData = strData.replaceAll("\\s+$", "");
			
			if (isFirstField) {
				setString(String.format("%d%c%s", infoField.m_nFID, IS_SEC, strData));
			} else {
				setString(String.format("%c%d%c%s", FS_SEC, infoField.m_nFID, IS_SEC, strData));
			}
			isFirstField = false;
		} // End of InField For
	}
	
	/**
	 * Groups the out fields by GID, keeping the order in which each GID first appears, and writes
	 * "GID" IS gid followed by an FS and FID for each field. The FID gets a '*' prefix when the
	 * block or the field uses attributes, which tells the response to carry a leading sign byte.
	 */
	private void getSingleOutBlock2FID(BlockInfo infoBlock, int nReqGID) {
		Vector<Integer> vecGIDs = new Vector<Integer>();
		SparseArray<Vector<FieldInfo>> arrGIDField = new SparseArray<Vector<FieldInfo>>();
		for (FieldInfo infoField : infoBlock.getFieldInfoList()) {
			if (arrGIDField.indexOfKey(infoField.m_nGID) >= 0) {
				arrGIDField.get(infoField.m_nGID).add(infoField);
			}
			else {
				Vector<FieldInfo> vecField = new Vector<FieldInfo>();
				vecField.add(infoField);
				arrGIDField.put(infoField.m_nGID, vecField);
				vecGIDs.add(infoField.m_nGID);
			}
		}
		
		boolean isFirstGID = true;
		for (int nGID : vecGIDs) {
			if (arrGIDField.indexOfKey(nGID) < 0) {
				continue;
			}
			
			if (nReqGID != -1 && nReqGID != nGID) {
				continue;
			}
			
			boolean isFirstField = true;
			String strGID = String.format("%d", nGID);
			
			for (FieldInfo infoField : arrGIDField.get(nGID)) {
				if (isFirstField) {
					// RS separates GID groups only when all GIDs are requested; a single requested
					// GID has no preceding group.
					if (!isFirstGID && nReqGID == -1) {
						setString(String.format("%c%s%c%s", RS_SEC, DEFGIDSTR, IS_SEC, strGID));
					} else {
						setString(String.format("%s%c%s", DEFGIDSTR, IS_SEC, strGID));
					}
					isFirstField = false;
				}
				if (infoBlock.m_bAttribute || infoField.nAttr == 1) {
					setString(String.format("%c*%d", FS_SEC, infoField.m_nFID));
				} else {
					setString(String.format("%c%d", FS_SEC, infoField.m_nFID));
				}
			}
			isFirstGID = false;
		}
	}
	
	/**
	 * Column-major layout: each FID is followed by one IS and value per valid record, so two
	 * records "A" and "B" for FID 7 give 7 IS A IS B.
	 */
	private void getMultiInBlock2FID(BlockInfo infoBlock, MVBlockDataProc procBlockData) {
		boolean isFirstField = true;
		
		for (FieldInfo infoField : infoBlock.getFieldInfoList()) {
			if (isFirstField) {
				setString(String.format("%d", infoField.m_nFID));
			} else {
				setString(String.format("%c%d", FS_SEC, infoField.m_nFID));
			}
			
			for (int nRecIndex = 0; nRecIndex < procBlockData.getValidCount(); nRecIndex++) {
				setByte(IS_SEC);
				String strData = procBlockData.getFieldData(infoField, nRecIndex);
				// 우측 공백제거
				strData = strData.replaceAll("\\s+$", "");
				setString(strData);
			} // End of for

			isFirstField = false;
		} // End of InField For
	}
	
	/**
	 * Writes the same GID and FID listing as the single-row form, but after each GID header adds
	 * '$' and a header of an 8-digit size slot, a 4-digit row count, a command byte, an attribute
	 * byte, a 3-digit key length and the key.
	 */
	private void getMultiOutBlock2FID(BlockInfo infoBlock, int nReqGID, int nInRecCount) {
		Vector<Integer> vecGIDs = new Vector<Integer>();
		SparseArray<Vector<FieldInfo>> arrGIDField = new SparseArray<Vector<FieldInfo>>();
		for (FieldInfo infoField : infoBlock.getFieldInfoList()) {
			if (arrGIDField.indexOfKey(infoField.m_nGID) >= 0) {
				arrGIDField.get(infoField.m_nGID).add(infoField);
			}
			else {
				Vector<FieldInfo> vecField = new Vector<FieldInfo>();
				vecField.add(infoField);
				arrGIDField.put(infoField.m_nGID, vecField);
				vecGIDs.add(infoField.m_nGID);
			}
		}
		
		// Copied locally because case 0 blanks it, and the blank then also holds for the following
		// GIDs in this call.
		String strContKey = m_strContKey;
		boolean isFirstGID = true;
		for (int nGID : vecGIDs) {
			if (arrGIDField.indexOfKey(nGID) < 0) {
				continue;
			}
			
			if (nReqGID != -1 && nReqGID != nGID) {
				continue;
			}
			
			boolean isFirstField = true;
			String strGID = String.format("%d", nGID);
			int nSaveBufPos = -1;
			int nFIDSize = 0;
			
			for (FieldInfo infoField : arrGIDField.get(nGID)) {
				if (isFirstField) {
					// The larger of the input row count and the block's repeat count, zero-padded;
					// 3 input rows and repeat count 20 give "0020".
					String strRecordCount = String.format("%04d", nInRecCount > infoBlock.m_nRepeatCount ? 
							nInRecCount : infoBlock.m_nRepeatCount);

					String strKeyLen = String.format("%03d", strContKey.length());
					byte nAttr = 0x40;
					byte nArrCmd1 = '0';
					
					// Flag 0 sends no key (length "000"); 1 sends command '1' and attribute 1; 2
					// and 3 both send command '2' with attribute 2 or 3; any other value keeps
					// command '0' and attribute 0x40 and still sends the key.
					switch (m_nContFlag) {
					case 0 :
						strKeyLen = "000";
						strContKey = "";
						break;
					case 1 :
						nAttr = 1;
						nArrCmd1 = '1';
						break;
					case 2 :
						nAttr = 2;
						nArrCmd1 = '2';
						break;
					case 3 :
						nAttr = 3;
						nArrCmd1 = '2';
						break;
					default :
						break;
					}
					
					if (!isFirstGID && nReqGID == -1) {
						setByte(RS_SEC);
					}
					
					setString(String.format("%s%c%s%c%c", DEFGIDSTR, IS_SEC, strGID, FS_SEC, DEFARRAY));
					
					// Marks where the 8-digit size slot starts, just after the '$', so it can be
					// overwritten once the FID list length is known.
					nSaveBufPos = getBufferPos();

					// DummySize(8) + C(4) +  Command(1) + Continuous(1) + KeyLen(3) + KeyData(~) 
					setString(String.format("%08d%s%c%c%s%s", 0, strRecordCount, nArrCmd1, nAttr, strKeyLen, strContKey));
					isFirstField = false;
				}
				
				if (infoBlock.m_bAttribute || infoField.nAttr == 1) {
					// nFIDSize adds up setString's return values for this GID's FID entries only,
					// not the header.
					nFIDSize += setString(String.format("%c*%d", FS_SEC, infoField.m_nFID));
				} else {
					nFIDSize += setString(String.format("%c%d", FS_SEC, infoField.m_nFID));
				}
			}
			
			// GID가 setting되고 Array Count도 setting된 후라면
			if (nSaveBufPos >= 0 && nFIDSize > 0) {
				// 앞서 Dummy Size로 채워 두었던 위치에 FID 크기 기록
				setStringPos(nSaveBufPos, String.format("%08d", nFIDSize), 8);
			}
			// Only GIDs that reach this point count, so the first GID actually written gets no RS
			// even when earlier ones were skipped.
			isFirstGID = false;
		}
	}
	
	/**
	 * Reads one single-row section, from the current position to the next GS, into a buffer of the
	 * block's record size. Each field runs up to the next FS inside the section, or to its end for
	 * the last field. If no GS is found, nothing is read and the block's data is left unset.
	 */
	private void getSFID2SingleOutBlock(MVBlockDataProc procBlockData) {
		BlockInfo infoBlock = procBlockData.getBlockInfo();
		
		int nRecvBlockStart = getBufferPos();
		int nTemp = findByte(nRecvBlockStart, GS_SEC);
		if (nTemp < 0) {
			return;
		}
		int nRecvBlockSize = nTemp - nRecvBlockStart;
		
		int nBlockSize = infoBlock.getRecordMemSize();
		DataBuilder builderData = null;
		// The extra byte keeps the capacity positive when the record size is zero; only nBlockSize
		// bytes are handed to setData.
		if (nBlockSize + 1 > 0) {
			builderData = new DataBuilder(nBlockSize + 1);
		} else {
			return;
		}
		
		// parse fields
		for (FieldInfo infoField : infoBlock.getFieldInfoList()) {
			boolean isAttr = infoBlock.m_bAttribute || (infoField.nAttr == 1);
			int nFieldEndIndex = findByte(getBufferPos(), FS_SEC, nRecvBlockStart + nRecvBlockSize);
			if (nFieldEndIndex >= 0) {
				setConvertItem(infoField, builderData, nFieldEndIndex - getBufferPos(), isAttr);
				incPos(); // FS_SEC
			} else {
				// Without a further FS the field takes the rest of the section, so setConvertItem
				// consumes up to the section end and the next incPos skips the GS.
				setConvertItem(infoField, builderData, nRecvBlockStart + nRecvBlockSize - getBufferPos(), isAttr);
			}
		} // End of For
		
		incPos(); // GS
		
		procBlockData.setData(builderData.getBuffer(), 0, nBlockSize);
		builderData.clearData();
	}
	
	/**
	 * Expects '$' and then the header the request side writes: an 8-digit size (skipped), a
	 * 4-digit record count, a command byte (skipped), a status byte and a 3-digit key length with
	 * its key. Records follow, split by RS, with fields split by FS.
	 */
	private void getSFID2MultiOutBlock(MVBlockDataProc procBlockData) {
		BlockInfo infoBlock = procBlockData.getBlockInfo();

		int nBlockStartIndex = getBufferPos();
		int nBlockEndIndex = findByte(nBlockStartIndex, GS_SEC);
		if (nBlockEndIndex < 0) {
			return;
		}
		int nRecvBlockSize = nBlockEndIndex - nBlockStartIndex;
		
		byte	nArrayBlockStart = getByte();
		if (nArrayBlockStart != DEFARRAY) {
			return;
		}
		
		getInt(8);
		int nRecvRecCount = getInt(4);
		getByte();
		byte nStatus = getByte(); 
		int nNextKeyLen = getInt(3);
		if (nNextKeyLen > 0) {
			m_strContKey = getString(nNextKeyLen);
		} else {
			m_strContKey = "";
		}
		
		// Status bits 1 and 2 are kept only when a key came back; status 3 with key "K1" gives
		// flag 3, and status 3 with an empty key gives 0.
		m_nContFlag = 0;
		if (!m_strContKey.equals("")) {
			if ((nStatus & 0x01) != 0) {
				m_nContFlag |= 0x01;
			}
			if ((nStatus & 0x02) != 0) {
				m_nContFlag |= 0x02;
			}
		}
		
		DataBuilder builderData = null;
		// A count of 0 gives nBlockSize 0; the loop then reads no records and setData receives
		// zero bytes.
		int nBlockSize = infoBlock.getRecordMemSize() * nRecvRecCount;
		if (nBlockSize + 1 > 0) {
			builderData = new DataBuilder(nBlockSize + 1);
		} else {
			return;
		}
		
		// parse records
		for (int nRecIndex = 0; nRecIndex < nRecvRecCount; nRecIndex++) {
			int nRecordStartIndex = getBufferPos();
			int nRecordEndIndex = findByte(nRecordStartIndex, RS_SEC, nBlockEndIndex);
			if (nRecordEndIndex < 0) {
				nRecordEndIndex = nBlockEndIndex;
			}
			// parse fields
			for (FieldInfo infoField : infoBlock.getFieldInfoList()) {
				int nFieldEndIndex = findByte(getBufferPos(), FS_SEC, nRecordEndIndex);
				if (nFieldEndIndex < 0) {
					nFieldEndIndex = nRecordEndIndex;
				}

				setConvertItem(infoField, builderData, nFieldEndIndex - getBufferPos(),
						infoBlock.m_bAttribute || (infoField.nAttr == 1));

				// Separators are skipped only when one was actually found; a field or record that
				// ends at its bound has none to skip.
				if (nFieldEndIndex != nRecordEndIndex) {
					incPos(); // FS_SEC
				}
			} // End of For
			
			if (nRecordEndIndex != nBlockEndIndex) {
				incPos(); // RS
			}
		} // End of For
		
		incPos(); // GS
		
		// set converted fixed size data into specified block
		procBlockData.setData(builderData.getBuffer(), 0, nBlockSize);
		builderData.clearData();
	}
	
	/**
	 * Returns the first block in the transaction whose name matches, or null when none matches or
	 * the name is already in m_setProcessed.
	 */
	private BlockInfo getTargetBlockInfo(String strBlockName, TranInfo infoTran) {
		for (BlockInfo infoBlock : infoTran.getBlockInfoList()) {
			if (strBlockName.equals(infoBlock.m_szBlockName)) {
				// 이미 OutBlock이 처리되었다면 null를 반환
				if (m_setProcessed.contains(strBlockName)) {
					return null;
				} else {
					return infoBlock;
				}
			}
		}
		return null; // Not Found Block
	}
	
	private void setOutBlockProcessed(String strBlockName) {
		m_setProcessed.add(strBlockName);
	}
	

	/**
	 * Consumes exactly nSrcFieldLength source bytes and writes infoField.nLength bytes, plus one
	 * attribute byte when isAttr is set. With attributes, the first source byte is a sign
	 * character that getAttr turns into the trailing attribute. An empty field is filled with
	 * spaces for type 0, '0' for type 1 and zero bytes for other types, and its attribute comes
	 * from ' '.
	 */
	private void setConvertItem(FieldInfo infoField, DataBuilder builderData, int nSrcFieldLength, boolean isAttr) {
		// 공백 제거 하지 않음
		switch (infoField.nDataType) {
		case 0:
			if (isAttr) {
				if (nSrcFieldLength > 0) {
					byte nAttr = getAttr(getByte());
					copyBytes(builderData, nSrcFieldLength - 1, infoField.nLength);
					builderData.setByte(nAttr);
					
				} else {
					byte nAttr = getAttr((byte) ' ');
					builderData.setBytes((byte) ' ', infoField.nLength);
					builderData.setByte(nAttr);
				}
			} else {
				if (nSrcFieldLength > 0) {
					copyBytes(builderData, nSrcFieldLength, infoField.nLength);
				} else {
					builderData.setBytes((byte) ' ', infoField.nLength);
				}
			}
			break;
		case 1:
			if (isAttr) {
				if (nSrcFieldLength > 0) {
					byte nAttr = getAttr(getByte());
					copyNumBytes(builderData, nSrcFieldLength - 1, infoField.nLength);
					builderData.setByte(nAttr);
					
				} else {
					byte nAttr = getAttr((byte) ' ');
					builderData.setBytes((byte) '0', infoField.nLength);
					builderData.setByte(nAttr);
				}
			} else {
				if (nSrcFieldLength > 0) {
					copyNumBytes(builderData, nSrcFieldLength, infoField.nLength);
				} else {
					builderData.setBytes((byte) '0', infoField.nLength);
				}
			}
			break;
		default:
			// binary data
			if (isAttr) {
				if (nSrcFieldLength > 0) {
					byte nAttr = getAttr(getByte());
					copyBinBytes(builderData, nSrcFieldLength - 1, infoField.nLength);
					builderData.setByte(nAttr);
				} else {
					byte nAttr = getAttr((byte) ' ');
					builderData.setBytes((byte) 0, infoField.nLength);
					builderData.setByte(nAttr);
				}
			} else {
				if (nSrcFieldLength > 0) {
					copyBinBytes(builderData, nSrcFieldLength, infoField.nLength);
				} else {
					builderData.setBytes((byte) 0, infoField.nLength);
				}
			}
			break;
		}
	}
	
	/**
	 * '+' maps to red, '-' to blue and ' ' to black; any other byte leaves the colour bits 0, and
	 * ATTR_USE is always added.
	 */
	private byte getAttr(byte nValue) {
		byte nAttr = 0;
		switch (nValue) {
		case '+' :
			nAttr = DataAttr.COLOR_RED;
			break;
		case '-' :
			nAttr = DataAttr.COLOR_BLUE;
			break;
		case ' ' :
			nAttr = DataAttr.COLOR_BLACK;
			break;
		}
		nAttr |= DataAttr.ATTR_USE;
		return nAttr;
	}
	
	// set byte
	@Override
	public void setByte(byte nValue) {
		checkIncBuffer(1);
		super.setByte(nValue);
	}

	// set string
	public int setString(String strData) {
		// Capacity is checked against the encoded byte length in MVUtil.CHAR_SET, not the char
		// count, so multibyte text can't overrun the buffer.
		int nLength = strData.getBytes(Charset.forName(MVUtil.CHAR_SET)).length;
		if (nLength <= 0) {
			// An empty string writes nothing and counts as 0 toward nFIDSize.
			return 0;
		}
		checkIncBuffer(nLength);
		return super.setString(strData, nLength);
	}
	
	// set bytes
	public void copyBytes(DataBuilder dataBuilder, int nSrcLength, int nDstLength) {
		// Long values are cut to the destination width, and short ones are padded with spaces on
		// the right; the source always advances by its full length.
		int nCopyLength = Math.min(nSrcLength, nDstLength);
		dataBuilder.setBytes(super.getBuffer(), super.getBufferPos(), nCopyLength);
		super.seek(nSrcLength, SEEK_CUR);
		
		if (nDstLength > nSrcLength) {
			dataBuilder.setBytes((byte) ' ', nDstLength - nSrcLength);
		}
	}
	
	// set bytes (numeric)
	public void copyNumBytes(DataBuilder dataBuilder, int nSrcLength, int nDstLength) {
		// Pre-fills the destination width with '0' so the right-aligned digits that follow keep
		// leading zeros. Traced: "123" into width 5 gives "00123", "-12" gives "-0012", and
		// "12345" into width 3 keeps the last three digits, "345".
		dataBuilder.setBytesNM((byte) '0', nDstLength);
		
		// A leading minus is copied first and counted out of both lengths, so the digits are
		// aligned within the remaining width.
		if (getByteNM() == '-') {
			dataBuilder.setByte((byte) '-');
			super.incPos();
			nSrcLength--;
			nDstLength--;
		}
		
		final int nCopyLength = Math.min(nSrcLength, nDstLength);
		if (nDstLength > nSrcLength) {
			dataBuilder.seek(nDstLength - nSrcLength, SEEK_CUR);
			dataBuilder.setBytes(super.getBuffer(), super.getBufferPos(), nCopyLength);
		} else if (nDstLength < nSrcLength) {
			dataBuilder.setBytes(super.getBuffer(), super.getBufferPos() + (nSrcLength - nDstLength), nCopyLength);
		} else {
			dataBuilder.setBytes(super.getBuffer(), super.getBufferPos(), nCopyLength);
		}
		
		// The source advances by the full field length, which includes a skipped minus through the
		// incPos above, whatever was copied.
		super.seek(nSrcLength, SEEK_CUR);
	}
	
	// set bytes (binary)
	public void copyBinBytes(DataBuilder dataBuilder, int nSrcLength, int nDstLength) {
		// Like copyBytes, but short values are padded with zero bytes instead of spaces.
		int nCopyLength = Math.min(nSrcLength, nDstLength);
		dataBuilder.setBytes(super.getBuffer(), super.getBufferPos(), nCopyLength);		
		super.seek(nSrcLength, SEEK_CUR);
		
		if (nDstLength > nSrcLength) {
			dataBuilder.setBytes((byte) 0, nDstLength - nSrcLength);
		}
	}
	
	// increase buffer
	public boolean checkIncBuffer(int nSize) {
		// Grows by at least BUF_INC_SIZE: needing 10 bytes with 4 left adds 1024, and needing 3000
		// adds 3000. It returns whether the buffer grew.
		if (getRemainBufferSize() < nSize) {
			incBuffer(Math.max(BUF_INC_SIZE, nSize));
			return true;
		} else {
			return false;
		}
	}
}
