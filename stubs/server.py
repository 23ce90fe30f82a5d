#!/usr/bin/env python3
"""Stand-in for the shop's backend and the SMS gateway, which cannot be had here.

Every host name the app calls is pointed at 127.0.0.1 by stubs/hosts, and this server answers on
port 80. It keeps shops, goods, users, carts, orders, coupons and addresses in memory, seeded from
data.json beside it, and works out each answer from the request and that state.

Requests are POSTs whose one form field `jsondata` holds JSON text. The route is the path from
`User/` on, case-insensitive. Answers are {"msg": "<code>", "info": <payload>}; where the app's
caller branches on the HTTP status, the status carries the result code too.
The SMS gateway path records each text by mobile; a GET of that path with ?mobile= shows the
latest text for it (the user's phone). Any other GET answers a placeholder picture.
"""
import json
import os
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
    db = json.load(f)
with open(os.path.join(HERE, 'placeholder.png'), 'rb') as f:
    PICTURE = f.read()
db.update(cart=[], sms={}, applications=[], suggestions=[], sign_ins=set())
lock = threading.Lock()
SMS_PATH = '/api/send/index.php'


def has(p, *keys):
    return all(str(p.get(k, '')).strip() for k in keys)


def find(table, **match):
    return next((row for row in db[table] if all(row.get(k) == v for k, v in match.items())), None)


def next_id(table):
    return str(max([int(row['id']) for row in db[table]] + [0]) + 1)


def goods_item(g):
    return {k: g[k] for k in ('id', 'g_name', 'image', 'price', 'standard')}


def held_coupons(uid):
    """The user's unused coupons, each with the coupon it is one of."""
    return [(uc, find('coupons', id=uc['coupon'])) for uc in db['user_coupons'] if uc['uid'] == uid and not uc['used']]


def coupon_item(uc, c):
    return {'id': uc['id'], 'c_name': c['c_name'], 'price': c['price'], 'amout': c['amout'], 'c_from': c['c_from'],
            'b_name': find('shops', id=c['bid'])['name'], 'date': uc['date']}


# ---- start and home tab ----
def get_add(p):
    level = db['areas']
    for key in ('province', 'city', 'zone'):
        if not p.get(key):
            break
        level = level.get(p[key])
        if level is None:
            return 200, 201, []
    return 200, 200, list(level)


def get_bid(p):
    shop = find('shops', province=p.get('province'), city=p.get('city'), zone=p.get('zone'), position=p.get('position'))
    if shop is None:
        return 203, 203, None
    return 200, 200, {'id': shop['id'], 'tel': shop['tel']}


def get_img(p):
    return 200, 200, db['banners']


def get_notice(p):
    if find('shops', id=p.get('bid')) is None:
        return 200, 202, None
    return 200, 200, db['notices'].get(p['bid'])


def get_goods(p):
    if find('shops', id=p.get('bid')) is None:
        return 200, 202, None
    if p.get('gtype') not in ('hot', 'eng', 'sale'):
        return 200, 203, None
    items = [goods_item(g) for g in db['goods'] if g['bid'] == p['bid'] and g['gtype'] == p['gtype']]
    return 200, 200, items or None


def sign_in_coupon(p):
    if find('users', id=p.get('uid')) is None:
        return 208, 208, None
    coupon = find('coupons', bid=p.get('bid'), sign_in=True)
    if coupon is None:
        return 208, 208, None
    day = (p['uid'], p['bid'], time.strftime('%Y-%m-%d'))
    if day in db['sign_ins']:
        return 206, 206, None
    db['sign_ins'].add(day)
    db['user_coupons'].append({'id': next_id('user_coupons'), 'uid': p['uid'], 'coupon': coupon['id'],
                               'date': str(int(time.time())), 'used': False})
    return 200, 200, coupon['c_name']


# ---- supermarket ----
def search(p):
    if not has(p, 'bid'):
        return 200, 208, None
    name = p.get('g_name', '')
    items = [goods_item(g) for g in db['goods'] if g['bid'] == p['bid'] and name in g['g_name']]
    return (200, 200, items) if items else (200, 217, None)


# ---- cart, coupons, orders ----
def cart_list(p):
    items = [{'s_id': c['id'], 'g_id': c['g_id'], 'g_num': c['g_num'], 'g_price': c['g_price']}
             for c in db['cart'] if c['uid'] == p.get('uid') and c['bid'] == p.get('s_bid')]
    return 200, 200 if items else 203, items


def cart_add(p):
    if not has(p, 'uid', 'g_id', 'g_num', 's_bid', 'g_price'):
        return 200, 208, None
    row = {'id': next_id('cart'), 'uid': p['uid'], 'g_id': p['g_id'], 'g_num': p['g_num'], 'bid': p['s_bid'],
           'g_price': p['g_price']}
    db['cart'].append(row)
    return 200, 200, row['id']


def cart_delete(p):
    row = find('cart', id=p.get('id'))
    if row is None:
        return 200, 208, None
    db['cart'].remove(row)
    return 200, 200, None


def new_order(p):
    if not has(p, 'uid', 'u_name', 'u_tel', 'u_add', 'totalprice', 'bid', 'sc_id'):
        return 200, 208, None
    rows = [find('cart', id=s, uid=p['uid']) for s in p['sc_id'].split('-')]
    if None in rows:
        return 200, 208, None
    goods = []
    for row in rows:
        g = find('goods', id=row['g_id'])
        goods.append({'g_id': row['g_id'], 'g_name': g['g_name'], 'g_num': row['g_num'], 'g_price': row['g_price'],
                      'g_image': g['image']})
        db['cart'].remove(row)
    used = find('user_coupons', id=p.get('mycon_id'), uid=p['uid'])
    if used is not None:
        used['used'] = True
    order = {k: p.get(k, '') for k in ('uid', 'bid', 'u_name', 'u_tel', 'u_add', 'totalprice', 'mycon_id',
                                        'shippingfee', 'arrivaltime', 'remarks')}
    order.update(id=next_id('orders'), o_status='0', ordertime=str(int(time.time())), goods=goods)
    order['sn'] = time.strftime('%Y%m%d') + order['id'].zfill(6)
    db['orders'].append(order)
    return 200, 200, order['sn']


def usable_coupons(p):
    try:
        money = float(p.get('money', ''))
    except ValueError:
        return 200, 208, None
    items = [coupon_item(uc, c) for uc, c in held_coupons(p.get('uid'))
             if c['bid'] == p.get('bid') and float(c['amout']) <= money]
    return (200, 200, items) if items else (200, 203, None)


def user_coupons(p):
    items = [coupon_item(uc, c) for uc, c in held_coupons(p.get('uid'))]
    return (200, 200, items) if items else (200, 203, None)


def order_list(p):
    if not has(p, 'uid', 'status'):
        return 209, 208, None
    items = [{'id': o['id'], 'sn': o['sn'], 'totalprice': o['totalprice'], 'o_status': o['o_status'],
              'ordertime': o['ordertime'], 'g_list': [{'g_image': g['g_image']} for g in o['goods']]}
             for o in db['orders'] if o['uid'] == p['uid'] and o['o_status'] == p['status']]
    return (200, 200, items) if items else (200, 203, [])


def order_details(p):
    o = find('orders', id=p.get('oid'), uid=p.get('uid'))
    if o is None:
        return 200, 208, None
    data = {k: o[k] for k in ('id', 'sn', 'o_status', 'ordertime', 'arrivaltime', 'remarks', 'shippingfee', 'u_tel',
                              'u_add', 'totalprice')}
    lists = [{k: g[k] for k in ('g_name', 'g_num', 'g_price', 'g_image')} for g in o['goods']]
    return 200, 200, {'lists': lists, 'data': [data]}


def cancel_order(p):
    o = find('orders', id=p.get('oid'), uid=p.get('uid'), o_status='0')
    if o is None:
        return 200, 208, {}
    o['o_status'] = '2'
    return 200, 200, {'oid': o['id'], 'o_status': o['o_status']}


# ---- account and the "me" tab ----
def login(p):
    if not has(p, 'tel', 'passwd'):
        return 200, 213, None
    user = find('users', tel=p['tel'], passwd=p['passwd'])
    if user is None:
        return 200, 215, None
    return 200, 200, {'id': user['id'], 'tel': user['tel']}


def register(p):
    if not has(p, 'tel', 'passwd'):
        return 200, 208, None
    if find('users', tel=p['tel']) is not None:
        return 200, 216, None
    user = {'id': next_id('users'), 'tel': p['tel'], 'passwd': p['passwd'], 'nickname': ''}
    db['users'].append(user)
    return 200, 200, user['id']


def forget_password(p):
    if not has(p, 'tel', 'passwd'):
        return 200, 208, None
    user = find('users', tel=p['tel'])
    if user is None:
        return 200, 215, None
    user['passwd'] = p['passwd']
    return 200, 200, None


def get_address(p):
    if not has(p, 'uid'):
        return 206, 206, None
    return 200, 200, db['addresses'].get(p['uid'], [])


def save_address(p):
    if not has(p, 'uid', 'rname', 'phone', 'address'):
        return 206, 206, None
    db['addresses'].setdefault(p['uid'], []).append({k: p[k] for k in ('rname', 'phone', 'address')})
    return 200, 200, None


def apply_shop(p):
    if not has(p, 'b_name', 'tel', 'province', 'city', 'zone', 'position'):
        return 206, 206, None
    db['applications'].append(dict(p))
    return 200, 200, None


def suggest(p):
    if not has(p, 'uid'):
        return 208, 208, None
    if not has(p, 'content'):
        return 207, 207, None
    db['suggestions'].append(dict(p))
    return 200, 200, None


def save_info(p):
    user = find('users', id=p.get('uid'))
    if user is None or not has(p, 'nickname'):
        return 208, 208, None
    if user['nickname'] == p['nickname']:
        return 206, 206, None
    user['nickname'] = p['nickname']
    return 200, 200, None


ROUTES = {
    'index/getadd': get_add, 'index/getbid': get_bid, 'index/getimg': get_img, 'index/getnotice': get_notice,
    'index/getgoodsjava': get_goods, 'index/getgoods': get_goods, 'coupon/getbizcoupon': sign_in_coupon,
    'supermarket/search': search,
    'shopcart/shoplist': cart_list, 'shopcart/addshoppingcart': cart_add, 'shopcart/delshoppingcart': cart_delete,
    'order/newunderorder': new_order, 'coupon/getusedcoupon': usable_coupons, 'coupon/getusercoupon': user_coupons,
    'order/myorderlist': order_list, 'order/orderdetails': order_details, 'order/cancelorder': cancel_order,
    'mlogin/login': login, 'register/register': register, 'register/forgetpassword': forget_password,
    'my/getadd': get_address, 'my/saveadd': save_address, 'my/applyshop': apply_shop, 'suggest/suggest': suggest,
    'my/saveinfo': save_info,
}


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body, content_type):
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == SMS_PATH:
            text = db['sms'].get(parse_qs(url.query).get('mobile', [''])[0])
            self.reply(200 if text else 404, (text or '').encode('utf-8'), 'text/plain; charset=utf-8')
        else:
            self.reply(200, PICTURE, 'image/png')

    def do_POST(self):
        url = urlsplit(self.path)
        length = int(self.headers.get('Content-Length') or 0)
        form = parse_qs(self.rfile.read(length).decode('utf-8'), keep_blank_values=True)
        if url.path == SMS_PATH:
            query = parse_qs(url.query)
            with lock:
                db['sms'][query.get('mobile', [''])[0]] = query.get('content', [''])[0]
            self.reply(200, b'success', 'text/plain')
            return
        path = url.path.lower()
        route = ROUTES.get(path[path.find('user/') + 5:].strip('/')) if 'user/' in path else None
        if route is None:
            self.reply(404, b'{"msg":"404","info":null}', 'application/json')
            return
        try:
            params = json.loads(form['jsondata'][0]) if 'jsondata' in form else {}
        except ValueError:
            params = {}
        with lock:
            status, msg, info = route(params)
        body = json.dumps({'msg': str(msg), 'info': info}, ensure_ascii=False).encode('utf-8')
        self.reply(status, body, 'application/json; charset=utf-8')

    def log_message(self, fmt, *args):
        pass


if __name__ == '__main__':
    ThreadingHTTPServer.allow_reuse_address = True
    ThreadingHTTPServer(('127.0.0.1', 80), Handler).serve_forever()
