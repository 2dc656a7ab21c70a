/*
 * Blank placeholder fragment: newInstance attaches an empty argument Bundle and onCreateView
 * returns a plain View sized to fill its parent, so a tab slot can hold a fragment with no
 * content.
 */
package com.sysator.cicada.cooperate.activity.projectdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

class FakeFragment : Fragment() {

    companion object {

        fun newInstance(): FakeFragment {
            val bundle = Bundle().also {
            }
            return FakeFragment().also { it.arguments = bundle }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View(requireContext()).also { it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
    }
}
