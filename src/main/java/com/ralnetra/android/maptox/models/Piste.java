/*
 * Maps the piste table. The constructor gives the table name to the ORM base class, and init
 * registers an auto id primary key plus the piste id, name, dificulty, version and imported-from
 * columns. PistePoints refers to this table through its piste id column.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class Piste extends ModelAbstract {

	private static final long serialVersionUID = 1L;

	public Piste() {
		super(NAME);
	}

	public static final String NAME = "piste";
	public static final String COLUMN_AUTO_ID = "piste_auto_id";
	/**
	 * Id carried in the data. PistePoints uses it, not the auto id, as its foreign-key target.
	 */
	public static final String COLUMN_PISTE_ID = "piste_piste_id";
	public static final String COLUMN_NAME = "piste_name";
	public static final String COLUMN_DIFICULTY = "piste_dificulty";
	public static final String COLUMN_VERSION = "piste_version";
	public static final String COLUMN_IMPORTED_FROM = "piste_imported_from";
	public static final String COLUMN_RESORT_ID = "piste_resort_id";
	
	@Override
	protected void init() {
		addColumn(getColumnDescriptor().setColumnName(COLUMN_AUTO_ID).setColumnType(0).setPrimaryKey());
		addColumn(getColumnDescriptor().setColumnName(COLUMN_PISTE_ID).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_NAME).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_DIFICULTY).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_VERSION).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_IMPORTED_FROM).setColumnType(2));
	}

	@Override
	public Piste getInstance() {
		return new Piste();
	}
}
