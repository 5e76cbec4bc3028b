/*
 * Holds one market's name table: a list of contract items, a set of group codes, the last update
 * date and time, and a stored CRC. Most lookups and edits first compare the given market id with
 * MarketID and return null, 0 or false when they differ. For that reason setCodeTableMarketID has
 * to run before items can be added or found. add caps the list at MaxNumber, and modify updates a
 * matching item in place or else falls back to add. getCRC_Calc recomputes a checksum from the
 * items so it can be compared with the stored NameTableCRC.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.fileutils.PbLog;

import java.util.ArrayList;

public class PbNameTable 
{
	public static final int MAX_SAVE_MARKET_COUNT = 100;
	
	public short MarketID = -1;
	public int UpdateDate = 0;
	public int UpdateTime = 0;
	/**
	 * As an int, 0xffffffff is -1; it stays that way until setCRC is called for the matching
	 * market.
	 */
	public int NameTableCRC = 0xffffffff;
	public byte NameTableUpdate = -1;

	/**
	 * Defaults to 0, and add refuses an item when the size is already >= MaxNumber, so every add
	 * fails until this is set.
	 */
	public int MaxNumber;				//最大个数
	public ArrayList<PbNameTableItem> mCodeTableList = new ArrayList<PbNameTableItem>();

	public ArrayList<String> mGroupList = new ArrayList<String>();

	public PbNameTable()
	{

	}

	public ArrayList<String> getGroupList() {
		return mGroupList;
	}

	/**
	 * Keeps the group list free of case-insensitive duplicates: after "AB", adding "ab" does
	 * nothing and the first spelling is kept. A null code is ignored.
	 */
	public void addGroup(String code)
	{
		if (code == null)
			return;

		// The field is public and could have been set to null from outside, so it is recreated
		// here before use.
		if (mGroupList == null)
		{
			mGroupList = new ArrayList<String>();
		}

		int groupCnt = mGroupList.size();
		for (int i=0; i<groupCnt; i++)
		{
			String groupCode = mGroupList.get(i);
			if (groupCode.equalsIgnoreCase(code))
			{
				return;
			}
		}

		mGroupList.add(code);
	}

	public long getNum(int marketid) 
	{
		if(MarketID == marketid)
		{
			return mCodeTableList.size();
		}
		return 0;
	}
	public int getCRC(int marketid) 
	{
		if(MarketID == marketid)
		{
			return NameTableCRC;
		}
		return 0;
	}
	public boolean setCRC(int marketid, int CRC) 
	{
		if(MarketID == marketid)
		{
			NameTableCRC = CRC;
			return true;
		}
		return false;
	}

	/**
	 * Adds up each item's short ContractCRC in an int and keeps the remainder modulo 65536. Items
	 * of 30000 and 30000 give 60000, and 60000 % 65536 = 60000. Java's % keeps the sign, so a
	 * negative sum such as -5 yields -5. The result is 0 when the market differs or the list is
	 * empty.
	 */
	public int getCRC_Calc(int marketid) 
	{
		int CRC = 0;		

		if(MarketID == marketid)
		{

			int iSum = 0;
			for(int i=0;i<mCodeTableList.size();i++)
			{
				iSum+= mCodeTableList.get(i).ContractCRC;
			}
			CRC = iSum % 65536;
		}
		return CRC;
	}


	/**
	 * A code ending in "*" becomes a case-sensitive prefix search: "60*" matches every ContractID
	 * starting with "60". Any other code is a case-insensitive exact match and returns at the
	 * first hit, so the list holds at most one item. The method returns an empty list when nothing
	 * matches and null when the market differs. A null code throws before the loop.
	 */
	public ArrayList<PbNameTableItem> getDataByCode(int marketid, String code) 
	{
		if(MarketID == marketid)
		{
			ArrayList<PbNameTableItem> itemArray = new ArrayList<PbNameTableItem>();

			String findcode = code;
			boolean bFuzzyFind = false;

			if (code.endsWith("*"))
			{
				bFuzzyFind = true;
				findcode = code.substring(0, code.length()-1);
			}


			for(int i=0;i<mCodeTableList.size();i++)
			{

				
				PbNameTableItem data = mCodeTableList.get(i);

				if (bFuzzyFind)
				{
					if (data.MarketID == marketid && data.ContractID.startsWith(findcode))
					{
						itemArray.add(data);
					}
				}
				else
				{
					if (data.MarketID == marketid && data.ContractID.equalsIgnoreCase(findcode))
					{
						itemArray.add(data);
						return itemArray;
					}
				}
			}
			
			return itemArray;
		}
		return null;
	}

	public ArrayList<PbNameTableItem> getDataByGroup(int marketid, String groupcode) 
	{
		if(MarketID == marketid)
		{
			ArrayList<PbNameTableItem> itemArray = new ArrayList<PbNameTableItem>();
			for(int i=0;i<mCodeTableList.size();i++)
			{
				PbNameTableItem data = mCodeTableList.get(i);

				// Group codes are compared case-sensitively here, unlike the case-insensitive
				// check in addGroup.
				if (data.MarketID == marketid && data.GroupCode.equals(groupcode))
				{
					itemArray.add(data);
				}
			}
			return itemArray;
		}
		return null;
	}

	public PbNameTableItem getItemData(int index)
	{
		if (index >= 0 && index < mCodeTableList.size())
		{
			return mCodeTableList.get(index);
		}

		return null;
	}

	/**
	 * Copies the first exact, case-sensitive match into the caller's optItem through copyData, so
	 * the stored item is never handed out. It skips the table's own MarketID check, and optItem
	 * stays untouched when it returns false.
	 */
	public boolean getItemData(PbNameTableItem optItem, int marketId, String code)
	{
		boolean bResult = false;

		for (int i=0; i<mCodeTableList.size(); i++)
		{
			PbNameTableItem item = mCodeTableList.get(i);

			if (item.MarketID == marketId && item.ContractID.equals(code))
			{
				optItem.copyData(item);
				bResult = true;
				break;
			}
		}

		return bResult;
	}


	/**
	 * Returns the live list rather than a copy, so a caller's changes reach the table directly and
	 * bypass the MaxNumber cap.
	 */
	public ArrayList<PbNameTableItem> getData(int marketid) 
	{
		if(MarketID == marketid)
		{
			return mCodeTableList;
		}
		return null;
	}

	public boolean setCodeTableMarketID(int marketid) {

		// Values outside the short range are truncated by the cast, and later comparisons use the
		// truncated value.
		MarketID = (short) marketid;

		return true;
	}
	/**
	 * Clears only the items and the update date and time. MarketID, the CRC, MaxNumber and the
	 * group list are kept.
	 */
	public boolean clearCodeTable() 
	{	
		UpdateDate = 0;
		UpdateTime = 0;
		mCodeTableList.clear();
		return true;
	}

	/**
	 * An item of another market is not stored, yet true is returned anyway; false means only that
	 * the cap was reached.
	 */
	public boolean add(PbNameTableItem item) 
	{
		if(MarketID == item.MarketID)
		{
			if(mCodeTableList.size() >= MaxNumber)
			{
				PbLog.e("ERROR: mCodeTableList.size() >= "+ MaxNumber);
				return false;
			}

			mCodeTableList.add(item);
		}
		return true;
	}

	/**
	 * Removes only the first item whose ContractID matches case-insensitively, and returns false
	 * when the market differs or nothing matches.
	 */
	public boolean remove(PbNameTableItem item)
	{	
		if(MarketID == item.MarketID)
		{
			for(int i=0;i< mCodeTableList.size();i++)
			{
				PbNameTableItem data = mCodeTableList.get(i);
				if(item.MarketID == data.MarketID)
				{
					if(item.ContractID.equalsIgnoreCase(data.ContractID))
					{
						mCodeTableList.remove(i);
						return true;
					}
				}
			}		
			return false;

		}
		return false;
	}


	/**
	 * Overwrites the fields of the stored object, so references already held to it see the new
	 * values. It returns true only in that case. Otherwise it delegates to add and returns false
	 * even when the add succeeds.
	 */
	public boolean modify(PbNameTableItem item) 
	{
		boolean bDataExist = false;

		if(MarketID == item.MarketID)
		{
			for(int i=0;i<mCodeTableList.size();i++)
			{
				PbNameTableItem data = mCodeTableList.get(i);
				if(item.MarketID == data.MarketID)
				{
					if(item.ContractID.equalsIgnoreCase(data.ContractID))
					{
						mCodeTableList.get(i).copyData(item);
						bDataExist = true;
						break;
					}
				}
			}
		}	

		if (bDataExist == false)
		{
			add(item);
		}

		return bDataExist;
	}



	public void setLocalDateTime(int date, int time , int marketid) 
	{
		if(MarketID == marketid)
		{
			UpdateDate = date;
			UpdateTime = time;
		}
	}

	@Override
	public String toString() {
		return "PbNameTable [MarketID=" + MarketID + ", UpdateDate="
				+ UpdateDate + ", UpdateTime=" + UpdateTime + ", NameTableCRC="
				+ NameTableCRC + ", NameTableUpdate=" + NameTableUpdate
				+ ", MaxNumber=" + MaxNumber + ", mCodeTableList="
				+ mCodeTableList + "]";
	}



}
