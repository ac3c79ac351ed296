/*
 * Shows a fixed list of toolbox entries taken from a string array resource, with no network calls
 * or saved state.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.ui.adapters.ToolBoxAdapter;

public class ToolBoxFragment extends Fragment
{
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate( R.layout.fragment_toolbox, container, false );
    }


    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        // Lets the fragment add items to the host's options menu.
        setHasOptionsMenu( true );

        RecyclerView rcv_tool_box = view.findViewById( R.id.rcv_toolbox );

        // fill recycler view
        String[] text_list = getResources().getStringArray( R.array.tool_box_items );
        // Each string from the tool_box_items array resource is handed to ToolBoxAdapter, which
        // turns them into the list rows.
        ToolBoxAdapter adapter = new ToolBoxAdapter( text_list );
        rcv_tool_box.setAdapter( adapter );
        rcv_tool_box.setLayoutManager( new LinearLayoutManager( getActivity() ) );
    }
}
