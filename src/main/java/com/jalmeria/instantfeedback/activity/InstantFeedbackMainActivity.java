/*
 * Lists feedback categories in a vertical RecyclerView and opens AddInformationActivity for the
 * category the user taps. onCreate inflates the layout, finds the list, then sets the title,
 * layout manager, adapter and click listener.
 */
package com.jalmeria.instantfeedback.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalmeria.instantfeedback.R;
import com.jalmeria.instantfeedback.adapter.CategoryListRecyclerViewAdapter;
import com.jalmeria.instantfeedback.model.generatedDao.MIFCategory;

public class InstantFeedbackMainActivity extends BaseActivity {

    RecyclerView mCategoryRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        initViews();
        initContent();
    }

    private void initViews() {
        mCategoryRecyclerView = (RecyclerView) findViewById(R.id.category_recyclerView_adapter);
    }

    private void initContent() {
        setActionBarTitle(getString(R.string.category_list_activity_title));
        // The adapter is built from this context alone, so it supplies its own categories. The
        // activity only handles the taps it reports.
        CategoryListRecyclerViewAdapter mCategoryRecyclerViewAdapter =
                new CategoryListRecyclerViewAdapter(this);
        RecyclerView.LayoutManager mCategoryLinearLayoutManager =
                new LinearLayoutManager(this);

        mCategoryRecyclerView.setLayoutManager(mCategoryLinearLayoutManager);
        mCategoryRecyclerView.setAdapter(mCategoryRecyclerViewAdapter);

        mCategoryRecyclerViewAdapter.setOnItemClickListener(
                new CategoryListRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(MIFCategory category) {
                        Intent intent = new Intent(InstantFeedbackMainActivity.this,
                                AddInformationActivity.class);
                        // The ID travels under a literal key, so any code reading this extra must
                        // use exactly "CATEGORY_ID".
                        intent.putExtra("CATEGORY_ID", category.getCategoryID());
                        startActivity(intent);
                    }
                }
        );
    }

    @Override
    protected boolean showBackNavigation() {
        return true;
    }

    @Override
    protected boolean isFirstScreen() {
        return true;
    }

    @Override
    protected boolean isLastScreen() {
        return false;
    }
}
