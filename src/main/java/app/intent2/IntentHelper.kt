/*
 * Builds and launches Android intents that hand a single file to another app, and separately
 * returns fixed strings chosen by a constructor variant. viewFile delegates to openFile, which
 * turns a path into a uri. openFile prefers a launch intent for a named package when one is given
 * and otherwise uses buildIntent; if nothing resolves, it retries with a plain file uri before
 * showing a toast. buildIntent fills in calling-package and calling-activity extras, a stream
 * extra and clip data, then overwrites the action and sets data and type. The companion functions
 * keep no state, and only o and z read variant.
 */
package app.intent2

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import androidx.fragment.app.FragmentActivity
import fileprovider.FileUriProvider
import app.promotion.FileUtils
import io.reactivex.rxjava3.exceptions.OnErrorNotImplementedException
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import service.ScriptHolder
import toast.Toasts
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.HashMap
import java.util.NoSuchElementException

/**
 * Implements ScriptHolder. Variant is read only by o and z and has no effect on the static intent
 * helpers in the companion object.
 */
class IntentHelper(val variant : Int) : ScriptHolder {
    companion object{
        /**
         * Returns a send-style intent for one uri. The caller's action replaces the send action at
         * the end, so a call from viewFile yields a view intent. A null mimeType is inferred from
         * the uri's extension and may stay null.
         */
        @JvmStatic
        fun buildIntent(activity: FragmentActivity, uri: Uri, action: String?, mimeType: String?): Intent {
            // Held as a nullable Context so the loop below can step through baseContext values.
            var context: Context? = activity
            var type = mimeType
            if (type == null) {
                // The extension is looked up in the platform MIME map. Both a missing extension
                // and an unmapped one leave type null.
                val extension = FileUtils.getUrlExtension(uri.toString(), false)
                type = if (extension != null) {
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                } else {
                    null
                }
            }
            // The action is set to send here and again below, but the final setAction on return
            // replaces it with the caller's action.
            val intent = Intent().setAction("android.intent.action.SEND")
            // Both the androidx and the legacy support key names carry the package, so a receiver
            // reading either key finds it.
            intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", activity.packageName)
            intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", activity.packageName)
            intent.addFlags(524288)
            var callingActivity: Activity? = null
            // Unwraps ContextWrapper layers until an Activity appears. A FragmentActivity is
            // itself an Activity, so the first pass stops here. A context that is not a wrapper
            // ends the loop with callingActivity still null.
            while (context is ContextWrapper) {
                if (context is Activity) {
                    callingActivity = context
                    break
                }
                context = context.baseContext
            }
            if (callingActivity != null) {
                val componentName: ComponentName = callingActivity.componentName
                intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName)
                intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName)
            }
            // The list holds exactly the one uri added below, so its size is 1. That case takes
            // the single-stream path, which sets EXTRA_STREAM and clip data to that uri.
            val streams = ArrayList<Uri>()
            streams.add(uri)
            // This may store a null type when no mime type was found.
            intent.type = type
            if (streams.size > 1) {
                intent.action = "android.intent.action.SEND_MULTIPLE"
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", streams)
                intent.clipData = android.content.ClipData.newRawUri(null, streams[0])
                intent.addFlags(1)
            } else {
                intent.action = "android.intent.action.SEND"
                if (!streams.isEmpty()) {
                    intent.putExtra("android.intent.extra.STREAM", streams[0])
                    intent.clipData = android.content.ClipData.newRawUri(null, streams[0])
                    intent.addFlags(1)
                } else {
                    intent.removeExtra("android.intent.extra.STREAM")
                    intent.clipData = null
                    intent.flags = intent.flags and 1.inv()
                }
            }
            // setAction replaces send with the caller's action, and a null action clears it.
            // setDataAndType sets both fields together, so a null type is stored as null.
            return intent.setAction(action).setDataAndType(uri, type).addFlags(3)
        }

        /**
         * Opens path in another app and reports failure only through a toast. When errorMessage is
         * non-null, it replaces both default resource strings.
         */
        @JvmStatic
        fun openFile(
            activity: FragmentActivity,
            path: String,
            action: String?,
            packageName: String?,
            mimeType: String?,
            errorMessage: String?,
        ) {
            try {
                val packageManager = activity.packageManager
                val file = File(path)
                val uri: Uri = if (!path.startsWith("file://", false) && !path.startsWith("content://", false)) {
                    FileUriProvider.getUri(activity, file)
                } else {
                    Uri.parse(path)
                }
                // Stays null when the named package has no launch intent, which sends control to
                // the fallback below.
                var candidate: Intent?
                if (!packageName.isNullOrEmpty()) {
                    // Grants the named package access to the uri before its launch intent is
                    // built, so the receiving app can open the stream.
                    activity.grantUriPermission(packageName, uri, 3)
                    candidate = packageManager.getLaunchIntentForPackage(packageName)
                    if (candidate != null) {
                        candidate.action = action
                        candidate.putExtra("android.intent.extra.STREAM", uri)
                        // An explicit mimeType wins. Otherwise the type comes from the file
                        // extension, so a.pdf gives the extension pdf. An empty or unknown result
                        // leaves only the data uri set.
                        val resolvedType = mimeType ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
                        if (!resolvedType.isNullOrEmpty()) {
                            candidate.setDataAndType(uri, resolvedType)
                        } else {
                            candidate.data = uri
                        }
                    }
                } else {
                    // Without a package name the intent targets no particular app, so the system
                    // picks a handler.
                    candidate = buildIntent(activity, uri, action, mimeType)
                }
                // Fall back to a plain file uri when nothing handles the first intent
                val launchIntent: Intent = if (candidate?.resolveActivity(packageManager) == null) {
                    // The fallback ignores packageName and builds a file uri directly from the
                    // original path through buildIntent.
                    buildIntent(activity, Uri.fromFile(file), action, mimeType)
                } else {
                    candidate
                }
                // Checked again because the fallback intent may also have no handler, and starting
                // an unresolved intent would throw.
                if (launchIntent.resolveActivity(packageManager) != null) {
                    activity.startActivity(launchIntent)
                    return
                }
                // errorMessage takes precedence over the resource string. This path handles an
                // intent that nothing resolves.
                val message = errorMessage ?: activity.getString(2131951881)
                Toasts.show(activity, message)
                io.reactivex.rxjava3.internal.operators.observable.a_2.r(arrayOf<Any>(launchIntent.toString()))
            } catch (e: Throwable) {
                io.reactivex.rxjava3.internal.operators.observable.a_2.q()
                // Reached when any step above throws, including uri creation and startActivity,
                // since Throwable covers errors as well as exceptions. It uses a different default
                // string than the no-handler path.
                val message = errorMessage ?: activity.getString(2131951887)
                Toasts.show(activity, message)
            }
        }

        /**
         * Opens the file for viewing with no target package, no explicit mime type and the default
         * error strings.
         */
        @JvmStatic
        fun viewFile(activity: FragmentActivity, filePath: String) {
            openFile(activity, filePath, "android.intent.action.VIEW", null, null, null)
        }

    }
    /**
     * Returns one of two fixed strings: variant 18 selects the first branch and every other value
     * selects the second.
     */
    override fun o(): String {
        return when(variant) {
            18 -> "HvdNwHPvLiqIUVD3OVef4fTyLUSXYnCQVN4e6V0DyG6eHHe56V3qaccjQjJjHIJun3sPAMWKQm33kfi/YbhX0vnBvsrf8jYW3ksYbBW0ddxbgXkUt5kwTv8kgEbTeYrsRXDbHSRVTB8oT/rYdNZ9MIgkEWWH/+cymcNhLdAJTg6bIIISRPWHPjUHdGqA1+6keoVL7hwo0LHseJJqNKNK2ohZ5L/6F7E2il+KIvK0QB2lri/A6aczAnKYawahzcBtfqpEuDw0UEuI9fF4ccfcD439il5Pqn0m27Rwcqe3cn+G2Rwj2q9WJX6mxW6dIXCIpW4xPDjYgIYUlj7/iM3kGpygC8V8AgkZ6/XcHAQ2tn0AlqTOgRAG7x9dFMqjBI2lO30O9Av0O/dYWRb4xvn/HJXQt4z1cWzbwl7qVwDqoGziVmcEnkHAznDxHTtPgzmfVs/Myh7ueH3R2uF0g/MUrz7Rs2zvHEZ7bMvgrBVui/VX5yH0Ao+imYw4WL1tPy2Jnq9VLvf2h68Ij3+XlBmOaBFJ9y8tFoWycEcg59QmW+f7WFDze18+/oq7nDC6PvvwG6rmGIG/11FmDiMtpiyD4+7e+ejHwgnUCCsByqlAju5m4MA75ypefvms34jV/tiLa2YDtZ5l89raKg96qgGNCFs85P8sERq0DaCTHmw/ADdpJbhzCytM0t8onCDU8szVIiyWu1zZBUJzQ3EZVEhcnKMN/rdwrKK9Falb0fk22gpBmooGAX36NUkPVyToC7aCEXn5bfRppjFxQRiIhT0cKgMTUcxzRpC3LpZ094sjDblSVUtFKSC6QnFSW872uDils2ftrFjLkS6Qw3gZaDt/JcYamSjqTBgU10avwY8so8T6iihdQnkW27zBY9jRs2JDK53q64p53TnPrnY4fjEu+R3rElFXtHTkMuKAQb64Wcn/SMol0ymEKuZbThC/pqZXlKjGzHLkwHy3EYzwOs9laYkaMC9etkf//dRH03KvnD4P7UnBGDryrmUt2uajywZxDPGYRGq5lmJuxgl7ifMazzo2WSVnxgdP/wl6upCPxcHgn3fyv5v3Ue3bsF6fkLyE/E92OHupe/rSBSP6LiMS+0kz5mv1loQTVQ6+AsoivI9G9Ui+GKH5psb8CO0hv9V0oBf2M9VddxAyB/qjZdJlNqF7fa2ehip+zrtv8G8cdh2FBcxui+sZ4IZ642UvFH71UzghBf4rw/hexuotDSTqbYsTsFqociblLr6nLpMF9BDIU0ctm52sQKesNw9q2QaInu3afZ45abMg9Gh3JWu55g7rbzhuNd/WRMJwQG0mqvS2c23ouBncBFZvse82nXnSAcvjtuxURUEWydknx/X5Rqc4rDB3H0tYcEv2mLA0tGm0r2m0+NqVqVLVGmn0xo4HgVB0KZxIHMZXxOpPy8ErexGQRarW8Q4WyP742/FY/hdzpM7+xnmypEx+am2Nqoc2Qt11oLzAE9z9ORRPtwUOHbUl/7bG8YqJd/V/9yd/VjYqYivlqIzigYDeZK/UHsvsiDOM8cwoqcvp+GkJ9ELhGv8ksMRtnv/Eev0+G5gRQnxQVUt6PyMcsIDTLsRZSHczzq/4kVU0gw6Gz8aaIxkQzyypVJiO17PAGer+0QRsK6cC+5jA/R7zwqH3v/Afc9GTDTYU33YwSOm3q1Hgg9w7d49yI87yTl7TAH5k2YI/jWkUSritY5EB+0DpgoaYV63CeMFbzhkGG/So3KZ6kPjJmek8LAsTNfqRBDMX2lZwDNKH+iag2hn31pvxSL7aOXIQo3L4Kh54XM34TWZqbgEVvAT6Y9y/55r5pW0fi5H7V7X6HVP5FtaQbOXVzGURGHuhoPIU4Ys845UbFtl5ShgzmuhaWB5pOJj2DvesCpyY/gE3hO6RmDGy+Ip3CpB7xAc1lWPOWoIPwTaaO0Mo3OBh8NPRJCcqLGtkU+rmn1lfsZ1clZP/nuU8lD+ZbwVH4H+uEPJOnhet4h1FCWDYngw8AuyxTiOJDmSpVSgfrbEcruJY6Zs31FFb2UHt7gV++x4z+FVDpQw03AzQuzCbnFv4MB4vYJVSGDHZnl5kwLsxN3DEy/3divMhZ10IHaIQXyj8KN7EZBOfPOWH2qyolZh8oFlqDyYLJEMCXCkIesl6or77dcUEdVMVtF2Hg7j+OOpO"
            else -> "HvdNwHPvLiqIUVD3OVef4fTyLUSXYnCQVN4e6V0DyG6Hkm1FvMlSbw4nNxkmESXwk4CxHwIkQH+kEjw6+lxeH16/mocsaJzHzOEE3Ee2so3hqs8EXxEeWqAgS+NVGvLLued22MJs6NaZUZzEb3rsu/Ect/bPedB+3PupiCLF49z5XGBmBciIgLs1mlrz4Nuxl4mE8jPGyxWUpJXHJo2V7CNWk5pJd8TrE6Ei7mLVTPi94d2inu6tu+b7/0Um/EfEx1hmnBFJfhjQrlb6dobAQ/o4tzPRkSWhMbBIlT522qk9Ug3gPqbQJMBfP0S3OcqCWO4SC7/gZ2bTyLxoyXMlN1kM/TtTAcMKvpXp4pefTPTJyeWxbzM8erh35ucHQGiDcY/44kOzkOBcLLm1ZGlgW9td/4Qj/oh0sIW16a23wwjWWZlRxyg3Iqo+hNpPjWmdmnpZsfh/ZvNd9JFWiidKtNO3blw+gwJZruu9jRgP+WxnOok/kc8N5PIBsHcIdGy2qG5MJOfawHhSHYxlAJn8PbPrES4iSa0PMKw5sy7Lzx1WQ052WMtepwRcRlT6+r5gMecRY9ChKjTERGgPO/V2Qe95/OT/aaWqryzbvfOLjcjUtPO3Y5kfI5EEHq3TpAffqjPNylhNhQyBWGsDNmCs7FlFDogGtYFUvO6k36FoFqJYW1PFlYcEuGQapFzWMTgFuR35hUFKrb9NeNR114cicPEZ8v+pqzrylyGVlMYvcjbgyQkd7bfSv7maa591XxzsvdCtHhqDwJnip9Yn9EQwM5g/fjmooF2nnu9SrwTbc2DDD6iM4g5W651kO/Nv87Uvo+PLezBg+eONXZj5PMl6YoVIxLxXIzxIGphXgovHoamBF744sAH4e0s9/rPRRhwuvVLhF8Iql9WJBjjULgtn5REYSa0zH6VGp1rOi/2gv22TrlpkEnw7Lgq52jTb1TbiCh4e6httRxe3y0L/U+ym7JLSKftCZxFEN70hml+DG8Nj7fYutsWJPpjbAv7wDUaQWneKhTArNEpgmyA8oU8kMGXPGr0AfN0B+czj3T6gxYc53rbaH2dcHKeJu+Cz2DFcQ4T0a8of7CqiCxoq3SM5Wui9/NGdSqXuxeVx5tUu/WSn20mCY53JpVg+4HPpGNclRGT8Igr5JSsWCzLuBeYDnSd8qh6feAYmCXUiy+K5VXEy2t5udE3xG4XafEHKHDTF7sxjeZVS5gAJqKnXyGH/uE3bSdYJPOWcQ+d6wm4VMjpkT1+Re7qgjtwIG+Agy06NIU2UYiHXu04y9n6PuijnPhi7ynriuMEQK1TJMHEdkQnMoD2gIz3LUtnFPKt479Xaz4b8u1s2f7a/WpjUQ5yjd0ipipVAWVB0HYSGJQv6JLgH44gKL8D+lg1rNf7XmnklJbA+smu1tECvsS4IMV5y4fzLDuTmed+R435dsIWJLhpSZDgCr8AZsR5u8b2cbkxhHXm31TZfAd682wUW42Hmc0s6nJfnZtcJiU+4XvVLs5hNI3AZAVSGAeFo6w2ogZmvn+iJSXEXQCiXGg+OB0gjjMRnmDu6V76IRIhH/zvyvXv2JSbA/0APRCynlOhodvFML9olrgnqeIA5YbTV6+nbKReZI3niSWprtccqnqVzt+gOnE/+66L58OZCdtO69VfvCJ5w8e5tld4QYtcdSL+W6C9xbfkfAy2gdk0y0nPpyr7gmiuZDeamnWrpZizjEbshvoBl2wCeiKG6qohpKZZ/X3YYa+qvpYv3VmsEAM9rVf9FIX4Q6RazhbNALB6/tsUPFUMQXHBxsrNzdfuTR03+3KbZFjp3R1QxOSLavU3FgQWwWl3LNHFe9XD5LGbyRq4wwfPt4AFTxGCDhRXcZv6gM8IqLKRhmnCD8P7+87Mj8lSceXG+W9Rjp/Rp+/lz+FXMfJh1jkZjYYnW7ljGKwNCwrmHoCZ/aMCVQMVfEsv/Hd5quivFjoz2Dh+gNcI5rlFYsc0WcVoswFhiDH/E3FuGZCEvJp2cJ50p5OeWYh7sEzeIWzH7mdKPFBFVIbFnVMsCVBI9Wxmogq3e0WYzDvTDmet6eQ1btZB8F9mJWhTWrgixKuYaGpGWB8yNEhl+jmd/ksY61yVejIRsbx+Dq0ldqvJcbRhyuhUa8BweJDrIPKYd9ZDdZqfTfSc/FsfAo0GS2ClmHL84ZYvXvAc08d/yly3C3S2ZLzZ6v23AGC6S7A0axSxQZOU2pugAP6ikmQ3UCeMrB2CfDNFrO9ois0TlxwS8Qj076CWTB79P5Vr1P2AX1h5Dij9CWcQGGK54XZNNIm7OwIBGoA1JD6u7Lf4AXTZrERyls3PLEY+67t9+WBNp0B8QLMkIuhQOBdifdqvJVsOR2HvrwhDlEh4u0oUubxrfWDzDOfunXCxv7A29WdPA0NGqpvq20ODLvKIBb3vVNK3FPyo0IFelQBO6vc6vS4pp4qYtqDZfi+4EXWpHaT7P4NfcABLs3VKwuhu0q+bv5M84BjIGuFbhDJmLyF1iakJhQ0joE6XyLXJKdRI3XB27Yu56b5OPGHK6ONfFLlboVKWyQwAz/SoL/cm0HujnMyrcwpwzeth4K9wD2WigfhJl8Yad+DHNP2WqY40Zf0VuNwLZZodq5PPkuv2m7wzjKVgEX0+2+ySzPHyAoQlQHbXufjHpF0myaCafWyuMMNOqrqbU1J3xbNPavHcxLTDGbQqneQsWp8wBuJvsM0PMWbXrA4EWrqDfJBTDfTeu2Y1MxiI89+VtFzwZJaioh6LmPn1iHXQM7gDOmzeFSKMeX5d5Ajjh1gudKW67R/RBJwcYmSuLhONNvc37TiSO9lCtjFeRfEVURZWCuR7xQDVVT63+MuZaU3k2UMzc0wqJNY/VU9n8xb0d6VU4WwLONNXm2Og2OvVBWoGRht+jfJhQ+YsoytKy/+vFp5BbN90YQbO40DwZJUhOsYCZqrDlH06KHIQWa6boA0hBmaWuLRL/nsjQ8oZod4gJlskLl0SafgOcIB5FWAN7IDsXLZh+mc2xYD8cTL/MAQPaLt5j7U+OHM4+WeaI5CzbA9y13v3S9N97OWNkB2thN8UAqWUAKmybhhjjKA2ZnCI4CuPn4+VnSxPZGC9WzXN3dcOMBLokVAXWV9HVgppCJo5RPvf/mvdbsgWpYozCXudvVRhGFPsYpUoXY7pkvxpMEzyM7jHcmHq9LKOyqFmiV39mPxerzF/dmeCFyMYh5P/QdfxJ1a1KDQ4tLCoLk6mjXfrT3n2/lUAkaRPtNHFYtrbZBApjtBMb2lEc8JkfChkT9eypsP67uz7IFGswwFtP1TCbR9lvrF2r5D+kkCsNBo7XB5cuPETQa/gcvrTrizjb09yydfFURXFjxgVU6Vpenr8c4BOAUaxUB00wU6YgAgwA9uYPPQt/2eLc7tzerBZuixX7DXEa146wqtgvtiN7urBcbou6mdIsm3Ds6FqrGdVV/Nq0VkUA3L5dhM5WvVWXLXKcg1qeCq8eSrzm1SP2mIVY1j9ua2y/i611TI+TFU3zarzM+qeuxYtgqLaqrgmxxK9f8AVAqyIm/E65ivsf4xL5wyAOPMFLeT2jHcW/1lZyB83z8ONGcDxYshOsdqJjxz/SrfrLsjADwJ5x5ZBQ4rza6Wp99rIPxa6hWKaHn5DJTwnu4JE4jTyDl/S6oGp9D+ZieaZ4VLgf8P+ovRiU7nZQdNB9KTmm2bpuF34nHksH3jgfMilk6+NDL93wRABGJjri+RqKHrfq/vylIaiKHIgNfL3CqlZOXUyj1xbwwEsvEnS99+9vouvO1T9NfzSjsPNYcZi1++7r4g+kcgstDBRDnwjyQGiEMGswYEAViy9mBfsNp36iJTs7iyHtCiPq3BIcOL5dojVAqfjOueY36yiJm6TIgVwbW8aRh0hu3bvPssWTdo+l1Vl+HIg50UNVewVIRsQ8hNxh8TMXDYfPRUBuPoJfx+p/VxiwcZQBZZhDSnTbJBe/E3PlHwf6NwLMNuvHw1uma2nSKOPV0yb6PTVSDXAwGVVG8IxyR5/0Jp5cl+bH98XHuipQGIS6ecgzKWRIEHHXRgTy2IQme7fk61ECTTI10eYPKUq0kBV2RjPvEZpwhlD6PLdblK7Y6v+HBBVeWelLzfLWu5aQ6shIxIRYI6CX84hp3Jqpf0Z/Xmq0SGkba08oYr9kVU/OiiRUoTUt7B1+MgSuHQj4m3/91QQprF9wvW9/I60kQkdRpwK24aHXbGMcQD0y8PjhtCfYd+KQjH4zHRW+R1zTpl1EUxbMCdIlwmLjRM2ipedxXuHWWMsBlpkmyep0bScA/MtaJZ/HXuatBLzqAFz7thMKJQ7Vq5puxHq6rJd8uWkgvv/I4X2c+OQOAPSlR3/dfcpTJs3Gl+WyO963SLcc0ZOTMYepvsJ+pO/YhJDpI7rMGCE3nyLtXRhKwH0nzvu2+XpsqgDSHRJ0CcPAbk36jlCWK3dYTCtzq4O3LG574FO/5pf0r6ziKYH+GkTHFas9L6VECQQ2vuOwX6OBmJ+vzi4NsTkLPNcPgu3Pz73kvZLxarlHY7VdOlhQ1MpRerRpcWizdymv2pYPq0gCYlvvvD1PJGztleRwc0J8tSwh3rV7mceaumBNlHDG3uJlL+kh8SpaNSJ71KZXSGdxdxYORugw2R9ijTYunZJj49TWY5MPy7gVfefPFR31hESl63NdZGbMVS1sRrntbyP9D0/CXDKVixW2fqQUxnEB3kajM42X4MTdTsEQb2w4HDHqdMj94V9bAxXkErvEBh6m3tg3rG8WSH8LvlY3SE2Q/hTOSAXvWhbgyBohzBVfgzBhrXIpjp9szpBAcCssEAdwuBtUUoNEY6NKuL9firscfNL1UaPC7yRt3lfGwNMzvrCXrUf3KIz5bNcgdTQQ1CMrqw+HLDN6EvX9klBZQEWTjg642pECVxHHdJ3yFO2mmA=="
        }
    }

    /**
     * Chooses its result with the same variant test as o, so for a given instance the two methods
     * always take matching branches.
     */
    override fun z(): String {
        return when(variant) {
            18 -> ""
            else -> "2c1G84s+lRHnvBlTVeHSnf9NeHr+VzsokQFHwZTdKn8="
        }
    }
}
