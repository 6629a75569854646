/*
 * Packs three untyped slots into one class whose kind, set by each constructor, decides what
 * first, second and third hold and which methods apply. Kind 1 serves getLastKnownLocation, kind 3
 * serves measure, updateHierarchy and solveLinearSystem, kind 5 serves getViewModel, and only kind
 * 6 can be cloned. Methods cast the slots without checking kind, so calling one on a holder of
 * another kind can throw ClassCastException. The companion instance is one shared mutable
 * reference.
 */
package data

import android.content.ClipDescription
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.util.Log

import com.google.android.gms.internal.measurement.c_2
import com.google.android.gms.internal.measurement.p4_2

import data.v0_2

import h0.f_2
import i0.k_2

/**
 * 多用途持有类，first / second / third 的含义由 kind 决定
 */
class TypedHolder : k_2, f_2, Cloneable {

    @JvmField
    var first: Any? = null
    @JvmField
    var second: Any? = null
    @JvmField
    var third: Any? = null

    @JvmField
    var kind: Int = 0 // 实例所扮演的角色编号

    companion object {
        @JvmField
        var instance: TypedHolder? = null
    }

    /**
     * Kinds 8 and 10 leave every slot null and 9 fills only first; any other number, including 6,
     * gets two independent fresh c_2 values and an empty list.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            8 -> {}
            9 -> {
                first = t2.g_2()
            }
            10 -> {}
            else -> {
                first = c_2("", 0L, null)
                second = c_2("", 0L, null)
                third = ArrayList<Any?>()
            }
        }
    }

    constructor(
        store: androidx.lifecycle.w0_2,
        factory: androidx.lifecycle.u0_2,
        defaultCreationExtras: q0.b_2
    ) {
        kind = 5
        first = store
        second = factory
        third = defaultCreationExtras
    }

    constructor(owner: androidx.lifecycle.x0_2, factory: q0.c_2) : this(
        owner.viewModelStore,
        factory,
        if (owner is androidx.lifecycle.i_2) owner.defaultViewModelCreationExtras else q0.a_2.b
    )

    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    constructor(colFrom: c_2) {
        kind = 6
        first = colFrom
        // second starts as a separate clone of first, and third begins empty for clone to fill.
        second = colFrom.clone() as c_2
        third = ArrayList<Any?>()
    }

    /**
     * first stays null here, so toString for this holder prints [ ] null.
     */
    constructor(primary: l.g_2, secondary: l.g_2) {
        kind = 2
        third = primary
        second = secondary
    }

    constructor(store: androidx.lifecycle.w0_2, factory: e3.d_2) : this(store, factory, q0.a_2.b)

    constructor(context: Context, locationManager: LocationManager) {
        kind = 1
        third = v0_2()
        first = context
        second = locationManager
    }

    constructor(layout: n.f_2) {
        kind = 3
        first = ArrayList<Any?>()
        second = o.b_2()
        third = layout
    }

    constructor(marker: Any?) : this(8)

    override fun a() {}

    override fun b(): Uri? {
        return third as Uri?
    }

    override fun c(): Any? {
        return null
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // The copy clones first, whose clone the constructor clones again for second, then clones
        // each c_2 in third, so a list of two yields two new elements.
        if (kind != 6) throw CloneNotSupportedException()

        val ret = TypedHolder((first as c_2).clone() as c_2)
        for (cmp in (third as List<c_2>)) {
            (ret.third as MutableList<Any?>).add(cmp.clone() as c_2)
        }
        return ret
    }

    override fun d(): Uri? {
        return first as Uri?
    }

    fun build(): i3.b_2 {
        // second must be a non-null Long, otherwise the message reads Missing required properties:
        // tokenExpirationTimestamp; first and third may be null.
        val missing = if ((second as Long?) == null) " tokenExpirationTimestamp" else ""
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        return i3.b_2(first as String?, second as Long?, third as i3.e_2?)
    }

    fun <T : androidx.lifecycle.s0_2> getViewModel(modelClass: Class<T>): T {
        val canonicalName = modelClass.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        // For class com.x.Foo the key is
        // androidx.lifecycle.ViewModelProvider.DefaultKey:com.x.Foo; local and anonymous classes
        // have no canonical name and are rejected.
        return getViewModelByKey(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName")
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : androidx.lifecycle.s0_2> getViewModelByKey(modelClass: Class<T>, key: String): T {
        val store = first as androidx.lifecycle.w0_2
        // A cached entry is reused only if it is of the requested class, and isInstance is false
        // for null; if the factory is a v0_2 whose r is set, p4_2.d gets the instance, s and r.
        val viewModel = store.a.get(key) as androidx.lifecycle.s0_2?
        if (modelClass.isInstance(viewModel)) {
            val factory = second as androidx.lifecycle.u0_2
            val requeryFactory = factory as? androidx.lifecycle.v0_2
            if (requeryFactory != null) {
                val savedStateFactory = requeryFactory as androidx.lifecycle.q0_2
                val lifecycle = savedStateFactory.r
                if (lifecycle != null) {
                    val registry = savedStateFactory.s!!
                    p4_2.d(viewModel!!, registry, lifecycle)
                }
            }
            return viewModel as T
        }
        val extras = q0.d_2(third as q0.b_2)
        extras.a.put(x2.b_2.q, key)
        // The key is added to a copy of the extras, and c(modelClass) is the fallback when the
        // factory's class has no implementation of j.
        val created: T = try {
            (second as androidx.lifecycle.u0_2).j(modelClass, extras)
        } catch (e: AbstractMethodError) {
            (second as androidx.lifecycle.u0_2).c(modelClass)
        }
        // 存入新实例，并清理被替换的旧实例
        val previous = (first as androidx.lifecycle.w0_2).a.put(key, created) as androidx.lifecycle.s0_2?
        previous?.b()
        return created
    }

    override fun getDescription(): ClipDescription? {
        return second as ClipDescription?
    }

    fun getLastKnownLocation(provider: String): Location? {
        try {
            // A disabled provider, a missing permission or an unknown provider all end in null,
            // the last two after a debug log.
            if ((second as LocationManager).isProviderEnabled(provider)) {
                return (second as LocationManager).getLastKnownLocation(provider)
            }
        } catch (e: Exception) {
            Log.d("TwilightManager", "Failed to get last known location", e)
        }
        return null
    }

    fun measure(measureStrategy: Int, widget: n.e_2, measurer: o.m): Boolean {
        val spec = second as o.b_2
        val behaviors = widget.p0
        spec.a = behaviors[0]
        spec.b = behaviors[1]
        spec.c = widget.r()
        (second as o.b_2).d = widget.l()
        val current = second as o.b_2
        current.i = false
        current.j = measureStrategy
        val horizontalMatch = current.a == 3
        val verticalMatch = current.b == 3
        val horizontalRatio = horizontalMatch && widget.W > 0.0f
        val verticalRatio = verticalMatch && widget.W > 0.0f
        val matchDefaults = widget.t
        // Example: behaviours [3, 1], W 1.5 and t[0] 4 change the spec's horizontal behaviour to 1
        // before measurer.b runs; the widget's own p0 is untouched.
        if (horizontalRatio && matchDefaults[0] == 4) {
            current.a = 1
        }
        if (verticalRatio && matchDefaults[1] == 4) {
            current.b = 1
        }
        measurer.b(widget, current)
        widget.O((second as o.b_2).e)
        widget.L((second as o.b_2).f)
        val result = second as o.b_2
        widget.E = result.h
        widget.a0 = result.g
        // E ends up reflecting whether a0 is positive, and j is reset to 0; i was cleared before
        // measuring, so true comes back only if measurer.b set it.
        widget.E = widget.a0 > 0
        result.j = 0
        return result.i
    }

    fun solveLinearSystem(layout: n.f_2, pass: Int, width: Int, height: Int) {
        val minWidth = layout.b0
        val minHeight = layout.c0
        layout.b0 = 0
        layout.c0 = 0
        layout.O(width)
        layout.L(height)
        // The saved minimums are restored after O and L apply the new size, negatives as 0: b0 of
        // -5 becomes 0 and c0 of 20 stays 20.
        if (minWidth < 0) {
            layout.b0 = 0
        } else {
            layout.b0 = minWidth
        }
        if (minHeight < 0) {
            layout.c0 = 0
        } else {
            layout.c0 = minHeight
        }
        val container = third as n.f_2
        container.t0 = pass
        container.R()
    }

    @Suppress("UNCHECKED_CAST")
    fun updateHierarchy(layout: n.f_2) {
        (first as ArrayList<Any?>).clear()
        // first is rebuilt on each call, keeping only children of q0 with behaviour 3 in either
        // dimension.
        val size = layout.q0.size
        for (index in 0 until size) {
            val widget = layout.q0.get(index) as n.e_2
            val behaviors = widget.p0
            if (behaviors[0] == 3 || behaviors[1] == 3) {
                (first as ArrayList<Any?>).add(widget)
            }
        }
        layout.s0.b = true
    }

    override fun toString(): String {
        when (kind) {
            2 -> {
                val variable = first as l.i_2?
                var str = "[ "
                if (variable != null) {
                    for (i in 0 until 9) {
                        str = str + (first as l.i_2).v[i] + " "
                    }
                }
                return str + "] " + (first as l.i_2?)
            }
        }
        return super.toString()
    }
}
