/*
 * Describes adventure_sponsorship_url rows, each holding one URL for an Adventure linked by the
 * adventure id foreign key; getUrl reads the URL back.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class AdventureSponsorshipUrl extends ModelAbstract {

	private static final long serialVersionUID = 8418383618086268432L;

	public static final String NAME = "adventure_sponsorship_url";
	
	/**
	 * The primary key column ends in "_auto_id", unlike the "_id" suffix of the other models, and
	 * nothing here reads it.
	 */
	public static final String COLUMN_ID 			= NAME + "_auto_id";
	public static final String COLUMN_ADVENTURE_ID 			= NAME + "_adventure_id";
	public static final String COLUMN_URL 			= NAME + "_sponsorship_url";
	
	public AdventureSponsorshipUrl()
	{
		super(NAME);
	}
	
	@Override
	protected void init() {
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ID).setColumnType(0).setPrimaryKey());
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ADVENTURE_ID).setColumnType(0).setForeignKey(Adventure.NAME, Adventure.COLUMN_ID).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_URL).setColumnType(2));

	}
	
	@Override
	public ModelAbstract getInstance() {
		return new AdventureSponsorshipUrl();
	}
	
	
	// Getters
	
	public String getUrl()
	{
		return this.getString(COLUMN_URL);
	}
	
}
